// Stand-in for the host platform, which is not in this repository: the default order of a list handler's Table parameter (see TableArgumentResolver).
package bps.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultOrder {
    String order();

    boolean asc() default true;

    String name() default "";
}

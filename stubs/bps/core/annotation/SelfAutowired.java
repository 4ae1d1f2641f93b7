// Stand-in for the host platform, which is not in this repository: marks a field that receives the bean's own proxy (see SelfAutowiredProcessor).
package bps.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SelfAutowired {
}

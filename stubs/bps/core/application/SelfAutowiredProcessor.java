// Stand-in for the host platform, which is not in this repository: fills each @SelfAutowired field with the bean's own proxy,
// so that calls through it run the proxy's advice (e.g. @Transactional).
package bps.core.application;

import bps.core.annotation.SelfAutowired;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Component
public class SelfAutowiredProcessor implements BeanPostProcessor, Ordered {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        Object target = AopProxyUtils.getSingletonTarget(bean);
        Object self = target == null ? bean : target;
        ReflectionUtils.doWithFields(self.getClass(), field -> {
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, self, bean);
        }, field -> field.isAnnotationPresent(SelfAutowired.class));
        return bean;
    }

    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }
}

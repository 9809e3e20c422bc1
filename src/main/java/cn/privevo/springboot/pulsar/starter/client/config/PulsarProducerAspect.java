/*
 * Runs each executed method annotated with PulsarProducer and publishes its non-null return value
 * to Pulsar. For every topic that SchemaUtils derives from the annotation, the name is resolved
 * through the shared string resolver, falling back to the method name. The value is then sent
 * through the injected producer template, synchronously or asynchronously according to the
 * annotation's async flag, and the method's result is returned to the caller.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.PulsarProducerTemplate;
import cn.privevo.springboot.pulsar.starter.client.utils.SchemaUtils;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * 生产者消息处理,将方法的返回值转化为pulsar消息体
 */
@Component
@Aspect
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
class PulsarProducerAspect {

    private static final Logger log = LoggerFactory.getLogger(PulsarProducerAspect.class);
    @Autowired
    private PulsarProducerTemplate pulsarProducerTemplate;

    /**
     * Matches the execution of any method carrying PulsarProducer, whatever its class or
     * arguments.
     */
    @Pointcut("execution(* *..*(..)) && @annotation(cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer)")
    public void processProducer() {
    }

    @Around("processProducer()")
    public Object afterProcessProducer(final ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        // The target runs first with its own arguments; if it throws, the exception propagates and
        // no message is sent.
        final Object proceedResult = proceedingJoinPoint.proceed(proceedingJoinPoint.getArgs());

        // A null result, which includes every void method, publishes nothing.
        if (null != proceedResult) {
            MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
            // For example, a declared int becomes Integer.
            Class<?> returnType = ClassUtils.resolvePrimitiveIfNecessary(signature.getReturnType());
            Method method = signature.getMethod();
            final String name = method.getName();
            PulsarProducer annotationPulsarProducer = method.getAnnotation(PulsarProducer.class);
            String[] annotationTopicArr = SchemaUtils.generateProducerTopicList(annotationPulsarProducer);
            for (String annotationTopic : annotationTopicArr) {
                // A blank topic entry, such as "" or " ", falls back to the method name, so a
                // method sendOrder publishes to the resolved form of "sendOrder".
                final String topic = PulsarClientInitialConfiguration.STRING_VALUE_RESOLVER.resolveStringValue(StringUtils.hasText(annotationTopic) ? annotationTopic : name);
                boolean async = annotationPulsarProducer.async();
                if (async) {
                    // The return value is cast to the declared return type, a primitive one to its
                    // wrapper, since the returned value is boxed.
                    this.pulsarProducerTemplate.sendAsync(topic, returnType.cast(proceedResult));
                } else {
                    this.pulsarProducerTemplate.send(topic, returnType.cast(proceedResult));
                }
                // Logged once per topic, after that topic's send call returns.
                log.debug("send message to {}: {}", topic, proceedResult);
            }
        }
        // The caller gets back the same object that was published.
        return proceedResult;
    }

}

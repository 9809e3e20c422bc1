/*
 * Sends a method's return value to Pulsar after the method returns normally. A Spring AOP aspect
 * matches any method carrying the PulsarProducer annotation. When such a call finishes without
 * throwing and yields a non-null value, the advice reads the annotation, asks SchemaUtils for its
 * topic list and resolves each topic name. It then hands the value to the injected
 * PulsarProducerTemplate, synchronously or asynchronously as the annotation says. Interception
 * happens through Spring proxies, so only calls that pass through a bean proxy trigger sending.
 */
package cn.privevo.springboot.pulsar.starter.client.config.aspect;

import cn.privevo.springboot.pulsar.starter.client.PulsarProducerTemplate;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.config.PulsarClientInitialConfiguration;
import cn.privevo.springboot.pulsar.starter.client.utils.SchemaUtils;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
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
 * Class-based proxies are forced, so annotated methods on beans without interfaces are intercepted
 * too, and the current proxy is exposed through AopContext for self-calls.
 */
@Component
@Aspect
@EnableAspectJAutoProxy(proxyTargetClass = true, exposeProxy = true)
public class PulsarProducerAspect {

    private static final Logger log = LoggerFactory.getLogger(PulsarProducerAspect.class);


    /**
     * 声明一个切入点,对使用 PulsarProducer 注解的方法进行 AOP 代理拦截
     */
    @Pointcut("execution(* *..*(..)) && @annotation(cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer)")
    public void processProducer() {
    }

    /**
     *   消息发送,在方法返回时调用,会在方法成功更新返回时调用
     *
     * @param joinPoint      切入点
     * @param proceedResult:被增强的方法执行方法返回体
     */
    @AfterReturning(value = "processProducer()", returning = "proceedResult")
    public void produceAfterProcess(JoinPoint joinPoint, Object proceedResult) {
        // A null return sends nothing, and a thrown exception never reaches this advice.
        if (null != proceedResult) {
            //获取方法签名
            MethodSignature signature = (MethodSignature) joinPoint.getSignature();

            //获取返回类型
            Class<?> returnType = ClassUtils.resolvePrimitiveIfNecessary(signature.getReturnType());
            Method method = signature.getMethod();
            String name = method.getName();

            //获取注解
            PulsarProducer annotationPulsarProducer = method.getAnnotation(PulsarProducer.class);
            //获取topic列表
            String[] annotationTopicArr = SchemaUtils.generateProducerTopicList(annotationPulsarProducer);

            for (String annotationTopic : annotationTopicArr) {
                // A blank topic entry falls back to the method name: an empty topic on a method
                // named createOrder sends to createOrder, after passing through the shared
                // resolver.
                String topic = PulsarClientInitialConfiguration.STRING_VALUE_RESOLVER.resolveStringValue(StringUtils.hasText(annotationTopic) ? annotationTopic : name);

                // 判断发送方式 true: async
                boolean async = annotationPulsarProducer.async();
                // The returned object is cast to the declared return type (a primitive one to its
                // wrapper) before sending; each topic gets its own send, in array order.
                if (async) {
                    // 发送消息
                    pulsarProducerTemplate.sendAsync(topic, returnType.cast(proceedResult));
                } else {
                    // 发送消息
                    pulsarProducerTemplate.send(topic, returnType.cast(proceedResult));
                }

                log.debug("send message to {}: {}", topic, proceedResult);
            }
        }
    }

    @Autowired
    private PulsarProducerTemplate pulsarProducerTemplate;


}

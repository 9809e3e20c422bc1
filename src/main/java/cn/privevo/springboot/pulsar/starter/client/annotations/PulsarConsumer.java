/*
 * Marks a method as a message handler and carries its consumer settings for that method. A blank
 * string, an empty subscriptionType array or a maxRedeliverCount of -1 each means the matching
 * pulsar.* or pulsar.consumer property is used instead. PulsarUrlGenerator applies these fallbacks
 * when it builds names, the subscription type and the dead-letter policy.
 */
package cn.privevo.springboot.pulsar.starter.client.annotations;

import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;
import cn.privevo.springboot.pulsar.starter.client.interceptors.DefaultConsumerInterceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.pulsar.client.api.ConsumerInterceptor;
import org.apache.pulsar.client.api.SubscriptionInitialPosition;
import org.apache.pulsar.client.api.SubscriptionType;

/**
 * 标注消费者方法,每条消息调用该方法
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PulsarConsumer {
    String topic();

    /**
     * 命名空间,空白时使用 pulsar.namespace
     */
    String namespace() default "";

    /**
     * 空白时生成: pulsar.consumer.consumer-name-prefix + 类名 + 方法名
     */
    String consumerName() default "";

    /**
     * 空白时生成: pulsar.consumer.subscription-name-prefix + 类名 + 方法名
     */
    String subscriptionName() default "";

    /**
     * 未设置时使用 pulsar.consumer.subscription-type
     */
    SubscriptionType[] subscriptionType() default {};

    /**
     * With Latest, a newly created subscription starts at the newest position, so messages
     * published before it existed are not delivered.
     */
    SubscriptionInitialPosition initialPosition() default SubscriptionInitialPosition.Latest;

    Serialization serialization() default Serialization.JSON;

    /**
     * 消息体类型,用于 PulsarMessage 参数或无消息体参数的方法
     */
    Class<?> clazz() default Object.class;

    /**
     * 消息体参数名,空白时取第一个非 Consumer、MessageId 的参数
     */
    String paramName() default "";

    boolean autoStart() default true;

    /**
     * 未设置(-1)时使用 pulsar.consumer.dead-letter-policy-max-redeliver-count
     */
    int maxRedeliverCount() default -1;

    /**
     * Only takes effect when the redeliver count is positive. When blank, null is passed to the
     * dead-letter policy, which leaves the topic name to the client's default.
     */
    String deadLetterTopic() default "";

    /**
     * The default passes every message through unchanged.
     */
    Class<? extends ConsumerInterceptor> interceptorClass() default DefaultConsumerInterceptor.class;
}

/*
 * Marks a method whose return value is published to each listed topic, with per-method
 * serialization, interceptor, queue-full and send-mode settings. The default is a single blank
 * topic, which is resolved to the method name. An explicitly empty array is turned back into one
 * blank entry by SchemaUtils.generateProducerTopicList.
 */
package cn.privevo.springboot.pulsar.starter.client.annotations;

import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;
import cn.privevo.springboot.pulsar.starter.client.interceptors.DefaultProducerInterceptor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.pulsar.client.api.interceptor.ProducerInterceptor;

/**
 * 标注生产者方法,方法的返回值发送至各主题
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PulsarProducer {
    /**
     * 主题列表,空白主题使用方法名
     */
    String[] topic() default "";

    /**
     * 命名空间,空白时使用 pulsar.namespace
     */
    String namespace() default "";

    /**
     * Any value other than AVRO, PROTOBUF, STRING or BYTE builds a JSON schema from the payload
     * class.
     */
    Serialization serialization() default Serialization.JSON;

    Class<? extends ProducerInterceptor> interceptorClass() default DefaultProducerInterceptor.class;

    boolean blockIfQueueFull() default false;

    /**
     * true: sendAsync, false: send
     */
    boolean async() default false;
}

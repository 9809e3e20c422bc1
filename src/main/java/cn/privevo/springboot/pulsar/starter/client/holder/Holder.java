/*
 * Groups two plain holder types that carry what is needed to wire one Pulsar consumer or producer.
 * ConsumerHolder ties a consumer annotation to the handler method, the bean it runs on, the
 * handler's payload type and an optional interceptor class. ProducerHolder records a topic,
 * payload class, serialization, optional namespace, the producing annotation and an interceptor
 * class. Its constructors chain from the widest down to the three-argument one, each adding one
 * field.
 */
package cn.privevo.springboot.pulsar.starter.client.holder;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarConsumer;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;
import cn.privevo.springboot.pulsar.starter.client.interceptors.DefaultProducerInterceptor;
import cn.privevo.springboot.pulsar.starter.client.message.PulsarMessage;

import java.lang.reflect.Method;
import java.util.Optional;

import lombok.Getter;
import org.apache.pulsar.client.api.ConsumerInterceptor;
import org.apache.pulsar.client.api.interceptor.ProducerInterceptor;
import org.springframework.util.StringUtils;

/**
 * description: Holder
 */
public class Holder {

    /**
     * Lombok generates getters for every field here except interceptor, whose getter is written
     * out below.
     */
    @Getter
    public static class ConsumerHolder {

        private PulsarConsumer annotation;
        private Method handler;
        private Object bean;
        private Class<?> type;
        private Class<? extends ConsumerInterceptor> interceptor;

        public ConsumerHolder(PulsarConsumer annotation, Method handler, Object bean, Class<?> type) {
            this.annotation = annotation;
            this.handler = handler;
            this.bean = bean;
            this.type = type;
        }

        public ConsumerHolder(PulsarConsumer annotation, Method handler, Object bean, Class<?> type, Class<? extends ConsumerInterceptor> interceptor) {
            this(annotation, handler, bean, type);

            this.setInterceptor(interceptor);
        }

        public boolean isWrapped() {
            // True when type is PulsarMessage or one of its supertypes, so a handler typed Object
            // counts as wrapped while a plain String payload does not.
            return type.isAssignableFrom(PulsarMessage.class);
        }

        public void setInterceptor(final Class<? extends ConsumerInterceptor> interceptor) {
            this.interceptor = interceptor;
        }

        public Class<? extends ConsumerInterceptor> getInterceptor() {
            return interceptor;
        }
    }

    public static class ProducerHolder {

        private String topic;

        private Class<?> clazz;

        private Serialization serialization;

        private String namespace;

        private PulsarProducer annotation;

        private Class<? extends ProducerInterceptor> interceptor;


        public ProducerHolder(String topic, Class<?> clazz, Serialization serialization) {
            this.topic = topic;
            this.clazz = clazz;
            this.serialization = serialization;
        }

        public ProducerHolder(String topic, Class<?> clazz, Serialization serialization, String namespace) {
            this(topic, clazz, serialization);

            // A null or blank namespace leaves the field null, which getNamespace reports as an
            // empty Optional.
            if (StringUtils.hasText(namespace)) {
                this.namespace = namespace;
            }
        }

        public ProducerHolder(String topic, Class<?> clazz, Serialization serialization, String namespace, Class<? extends ProducerInterceptor> interceptor) {
            this(topic, clazz, serialization, namespace);

            // The interceptor passed in is used; the default interceptor class only stands in when
            // none is given.
            try {
                this.interceptor = null != interceptor ? interceptor : buildProducerInterceptor(clazz);
            } catch (Exception e) {
                // Reached only when no interceptor was given and building the default threw, so
                // the field stays null.
                this.interceptor = interceptor;
            }
        }

        public ProducerHolder(String topic, Class<?> clazz, PulsarProducer annotation) {
            // Serialization, namespace and interceptor class all come from the annotation, which
            // must not be null. Only this constructor stores the annotation itself, so holders
            // built any other way return null from getAnnotation.
            this(topic, clazz, annotation.serialization(), annotation.namespace(), annotation.interceptorClass());

            this.annotation = annotation;
        }

        public Optional<String> getNamespace() {
            return Optional.ofNullable(namespace);
        }

        /**
         * Returns the DefaultProducerInterceptor class whatever type is passed, creating an
         * instance only to read its class.
         */
        private static <M> Class<? extends ProducerInterceptor> buildProducerInterceptor(Class<M> returnType) {
            return new DefaultProducerInterceptor<>().getClass();
        }

        public String getTopic() {
            return topic;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public Serialization getSerialization() {
            return serialization;
        }


        public PulsarProducer getAnnotation() {
            return annotation;
        }

        public Class<? extends ProducerInterceptor> getInterceptor() {
            return interceptor;
        }
    }

}

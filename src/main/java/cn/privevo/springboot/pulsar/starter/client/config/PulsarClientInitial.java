/*
 * Scans each bean, before Spring initializes it, for methods marked @PulsarProducer or
 * @PulsarConsumer and passes them to two abstract hooks that a subclass implements to build the
 * actual Pulsar clients. Registered producers and consumers live in static maps shared by every
 * instance, and each registration adds a log line that init prints and clears once the application
 * is ready. The value resolver Spring injects is kept in a static field so placeholders in topics
 * resolve the same way at registration and at lookup time. Subclasses push failed consumptions
 * into SINK.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarConsumer;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.domain.PulsarUrlGenerator;
import cn.privevo.springboot.pulsar.starter.client.holder.Holder;
import cn.privevo.springboot.pulsar.starter.client.message.FailedMessage;
import cn.privevo.springboot.pulsar.starter.client.message.PulsarMessage;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarProperties;
import cn.privevo.springboot.pulsar.starter.client.utils.SchemaUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.EmbeddedValueResolverAware;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Import;
import org.springframework.context.event.EventListener;
import org.springframework.util.StringValueResolver;

import reactor.core.publisher.Sinks;
import reactor.util.concurrent.Queues;

/**
 * @description PulsarClient初始化方法
 */
@Import(PulsarUrlGenerator.class)
public abstract class PulsarClientInitial
        implements BeanPostProcessor,
        EmbeddedValueResolverAware {
    private static final Logger log = LoggerFactory.getLogger(PulsarClientInitial.class);

    /**
     * Multicast sink that buffers up to Queues.SMALL_BUFFER_SIZE items while no subscriber drains
     * it; with autoCancel false it stays open after the last subscriber cancels. When the buffer
     * is full, tryEmitNext reports a failure instead of blocking. Unlike the maps below, it is per
     * instance.
     */
    protected final Sinks.Many<FailedMessage> SINK = Sinks
            .many()
            .multicast()
            .onBackpressureBuffer(Queues.SMALL_BUFFER_SIZE, false);

    /**
     * Keyed by the resolved topic; the triple holds a random id, the annotation and the producer.
     * Registering the same topic again replaces the earlier entry.
     */
    protected static final Map<String, ImmutableTriple<String, PulsarProducer, Producer>> PRODUCERS = new ConcurrentHashMap<>();
    /**
     * Keyed by the generated consumer name; the holder is stored whether or not a consumer was
     * actually started.
     */
    protected static final Map<String, ImmutableTriple<String, PulsarConsumer, Holder.ConsumerHolder>> CONSUMERS = new ConcurrentHashMap<>();
    protected static LinkedList<String> REG_PRODUCER_LOG_ARRAY = new LinkedList<>();
    protected static LinkedList<String> REG_CONSUMER_LOG_ARRAY = new LinkedList<>();
    /**
     * Set by setEmbeddedValueResolver; getProducer and the subclass hooks dereference it, so it
     * must be set before any bean is scanned or any producer is looked up.
     */
    public static StringValueResolver STRING_VALUE_RESOLVER;
    /**
     * Holds only the consumers that were successfully subscribed at startup.
     */
    protected static List<Consumer> COLLECT_CONSUMERS = new ArrayList<>();

    @Autowired
    protected PulsarClient pulsarClient;
    @Autowired
    protected PulsarUrlGenerator pulsarUrlGenerator;
    @Resource
    protected PulsarProperties pulsarProperties;

    /**
     * 输出注册
     */
    @EventListener(ApplicationReadyEvent.class)
    @DependsOn({"pulsarOauth2Properties", "pulsarTlsProperties", "pulsarConsumerProperties"})
    public void init() {
        // Each entry is already multi-line, so joining with newlines gives one block per
        // registration.
        log.info("\n[CONFIG]注册消息生产者: \n{}", String.join("\n", REG_PRODUCER_LOG_ARRAY));
        // Cleared after printing; a producer or consumer registered later, by a lazy bean, is
        // still added to the lists.
        REG_PRODUCER_LOG_ARRAY.clear();
        log.info("\n[CONFIG]注册消息消费者: \n{}", String.join("\n", REG_CONSUMER_LOG_ARRAY));
        REG_CONSUMER_LOG_ARRAY.clear();
    }

    /**
     * 添加入输出日志
     *
     * @param logArray 待输出列表
     * @param pattern  格式化表达式
     * @param objects  待输出参数
     */
    protected void addInLog(LinkedList<String> logArray, String pattern, Object[] objects) {
        // Each {} in the pattern is replaced by the next object in order, e.g. "- topic: {}" with
        // ["orders"] becomes "- topic: orders".
        logArray.add(MessageFormatter.arrayFormat(pattern, objects).getMessage());
    }

    /**
     * 初始化操作
     *
     * @param bean     待初始化的bean对象
     * @param beanName bean对象名
     * @return 原bean对象
     */
    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        final Class<?> beanClass = bean.getClass();

        // getDeclaredMethods returns only the methods declared on the bean's own class, so
        // annotated methods inherited from a superclass are not registered.
        Arrays.stream(beanClass
                .getDeclaredMethods())
                .forEach(method -> {
                    // Both checks run independently, so a method carrying both annotations is
                    // registered as a producer and as a consumer.
                    if (method.isAnnotationPresent(PulsarProducer.class)) {
                        postInitializationProducer(method, beanClass);
                    }
                    if (method.isAnnotationPresent(PulsarConsumer.class)) {
                        postInitializationConsumer(method, bean, beanClass);
                    }
                });
        // The bean is returned unchanged; this processor only registers clients as a side effect.
        return bean;
    }

    /**
     * 初始化生产者
     *
     * @param method    生产者标注的方法
     * @param beanClass 方法注解bean的Class
     */
    protected abstract void postInitializationProducer(Method method, Class<?> beanClass);

    /**
     * 初始化消费者
     *
     * @param method    消费者标注的方法
     * @param bean      方法注解bean的实例
     * @param beanClass 方法注解bean的Class
     */
    protected abstract void postInitializationConsumer(Method method, Object bean, Class<?> beanClass);

    /**
     * 获取Schema实例
     * @param holder 生产者持有对象
     * @return 序列化器
     */
    @SuppressWarnings("unchecked")
    protected <T> Schema<?> getSchema(Holder.ProducerHolder holder) throws RuntimeException {
        // The schema is chosen from the holder's serialization setting and the message class it
        // recorded.
        return SchemaUtils.getSchema(holder.getSerialization(), holder.getClazz());
    }

    /**
     * 获取生成的生产者
     *
     * @param topic 主题
     * @return Pulsar 生产者
     */
    public ImmutableTriple<String, PulsarProducer, Producer> getProducer(String topic) {
        // The caller's topic is resolved first, so passing a placeholder finds the same key that
        // registration stored; returns null when no producer exists for that topic.
        return PRODUCERS.get(STRING_VALUE_RESOLVER.resolveStringValue(topic));
    }

    /**
     * 重写解析类
     *
     * @param stringValueResolver spring默认的表达式解析类
     */
    @Override
    public void setEmbeddedValueResolver(StringValueResolver stringValueResolver) {
        // Stored statically so every instance, and the static maps' users, share one resolver.
        STRING_VALUE_RESOLVER = stringValueResolver;
    }

    /**
     * 包装消息体对象
     *
     * @param message 消息体对象
     * @return 包装后的消息体对象
     */
    protected <T> PulsarMessage<T> wrapMessage(Message<T> message) {
        // Copies the Pulsar message's value and metadata into the starter's own wrapper, which is
        // what handlers flagged as wrapped receive.
        PulsarMessage<T> pulsarMessage = new PulsarMessage<>();
        pulsarMessage.setValue(message.getValue());
        pulsarMessage.setMessageId(message.getMessageId());
        pulsarMessage.setSequenceId(message.getSequenceId());
        pulsarMessage.setProperties(message.getProperties());
        pulsarMessage.setTopicName(message.getTopicName());
        pulsarMessage.setKey(message.getKey());
        pulsarMessage.setEventTime(message.getEventTime());
        pulsarMessage.setPublishTime(message.getPublishTime());
        pulsarMessage.setProducerName(message.getProducerName());

        return pulsarMessage;
    }
}

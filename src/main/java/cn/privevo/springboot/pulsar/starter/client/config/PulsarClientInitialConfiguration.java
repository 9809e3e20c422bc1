/*
 * Implements the scanning hooks. For a @PulsarProducer method, it creates one producer for each
 * listed topic, using the method's return type as the message class, and stores it in PRODUCERS,
 * where getProducer finds it. For a @PulsarConsumer method, it records a holder in CONSUMERS and,
 * when autoStart is set, subscribes at once with a listener that calls the annotated method
 * reflectively. The listener acknowledges the message when the handler returns. When the handler
 * throws, it negatively acknowledges the message and emits a FailedMessage to SINK.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarConsumer;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.exceptions.ClientInitException;
import cn.privevo.springboot.pulsar.starter.client.exceptions.ConsumerInitException;
import cn.privevo.springboot.pulsar.starter.client.exceptions.ProducerInitException;
import cn.privevo.springboot.pulsar.starter.client.holder.Holder;
import cn.privevo.springboot.pulsar.starter.client.message.FailedMessage;
import cn.privevo.springboot.pulsar.starter.client.utils.SchemaUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.apache.commons.lang3.tuple.ImmutableTriple;
import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.ConsumerBuilder;
import org.apache.pulsar.client.api.MessageId;
import org.apache.pulsar.client.api.MessageListener;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.ProducerBuilder;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.api.SubscriptionType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.DependsOn;
import org.springframework.util.StringUtils;

/**
 * @description PulsarClient 初始配置实现方法
 */
@DependsOn("pulsarClient")
public class PulsarClientInitialConfiguration
        extends PulsarClientInitial {
    private static final Logger log = LoggerFactory.getLogger(PulsarClientInitialConfiguration.class);

    /**
     * 构造方法
     */
    public PulsarClientInitialConfiguration() {
        log.debug("[CONFIG]初始化 Pulsar 消息队列");
    }

    /**
     * 初始化后置方法
     *
     * @param bean     bean
     * @param beanName name
     * @return object
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        // Pass-through; all registration happens in the before-initialization hook.
        return bean;
    }

    /**
     * 容器初始化后置业务方法
     *
     * @param method    消费者方法
     * @param bean      实例化对象
     * @param beanClass 所属bean的Class类型
     */
    @Override
    protected void postInitializationConsumer(Method method, Object bean, Class<?> beanClass) {
        final PulsarConsumer pulsarConsumer = method.getAnnotation(PulsarConsumer.class);
        // The generated name is the CONSUMERS key and also the fallback for the Pulsar consumer
        // and subscription names.
        final String consumerName = pulsarUrlGenerator.buildConsumerName(beanClass, method);
        // The holder records the type of the parameter selected by paramName, which later decides
        // both the schema and how arguments are built.
        final Holder.ConsumerHolder consumerHolder = new Holder.ConsumerHolder(
                pulsarConsumer,
                method,
                bean,
                SchemaUtils.getParameterType(method, pulsarConsumer.paramName()), pulsarConsumer.interceptorClass());
        // 如果启动后自动创建消费者
        if (pulsarConsumer.autoStart()) {
            // Returns null only when the broker reports the consumer as busy; other failures
            // throw.
            final Consumer<?> consumer = this.buildConsumer(consumerName, consumerHolder);
            if (null != consumer) {
                COLLECT_CONSUMERS.add(consumer);
            }
        }

        // Registered even when autoStart is off or the build returned null.
        CONSUMERS.put(consumerName, ImmutableTriple.of(consumerName, pulsarConsumer, consumerHolder));
        this.addInLog(REG_CONSUMER_LOG_ARRAY, "- topic: {}\n  handler: {}.{}\n  interceptor: {}", new Object[]{
                pulsarConsumer.topic(), beanClass.getName(), method.getName(), consumerHolder.getInterceptor()
        });
    }

    /**
     * 容器初始化后置业务方法
     *
     * @param method    生产者方法
     * @param beanClass 所属bean的Class类型
     */
    @Override
    protected void postInitializationProducer(Method method, Class<?> beanClass) {
        // The method name becomes the topic for any blank topic entry.
        final String name = method.getName();
        final PulsarProducer annotationPulsarProducer = method.getAnnotation(PulsarProducer.class);
        final String[] annotationTopicArr = SchemaUtils
                .generateProducerTopicList(annotationPulsarProducer);
        // 存在@PulsarProducer注解但不返回值，忽略该方法
        final Class<?> returnType = method.getReturnType();
        // The return type serves as the message class for the schema, so a void method cannot
        // define one and is skipped without being registered or logged.
        if (void.class.equals(returnType)) {
            log.warn("{}.{} must define return to active producer, skip init it", beanClass.getName(), name);
            return;
        }

        // Each topic gets its own producer, e.g. a method orderCreated with topics ["", "${t}"]
        // creates producers for "orderCreated" and for the resolved value of ${t}.
        for (String annotationTopic : annotationTopicArr) {
            final String topic = STRING_VALUE_RESOLVER.resolveStringValue(StringUtils.hasText(annotationTopic)
                    ? annotationTopic
                    : name);
            final Holder.ProducerHolder holder = new Holder.ProducerHolder(topic, returnType, annotationPulsarProducer);
            final Producer<?> producer = this.buildProducer(holder);
            // A later method that declares the same resolved topic overwrites this entry.
            PRODUCERS.put(topic, ImmutableTriple.of(UUID.randomUUID().toString(), annotationPulsarProducer, producer));
        }
        // The log line shows the topics as written in the annotation, before placeholder
        // resolution.
        this.addInLog(REG_PRODUCER_LOG_ARRAY, "- topic: {}\n  handler: {}.{}\n  msgType: {}\n  interceptor: {}", new Object[]{
                Arrays.toString(annotationTopicArr),
                beanClass.getName(),
                name,
                returnType,
                annotationPulsarProducer.interceptorClass(),
        });
    }

    /**
     * 创建生产者
     *
     * @param holder PulsarProperty包含之情报
     * @return Pulsar生产者实例
     */
    @SneakyThrows
    @SuppressWarnings("unchecked")
    private Producer<?> buildProducer(Holder.ProducerHolder holder) {
        try {
            // With a namespace in the holder, the topic URL is built under that namespace;
            // otherwise the generator's default form is used.
            final ProducerBuilder<?> producerBuilder = pulsarClient
                    .newProducer(this.getSchema(holder))
                    .blockIfQueueFull(holder.getAnnotation().blockIfQueueFull())
                    .topic(holder.getNamespace()
                            .map(namespace -> pulsarUrlGenerator.buildTopicUrl(holder.getTopic(), namespace))
                            .orElseGet(() -> pulsarUrlGenerator.buildTopicUrl(holder.getTopic())));

            if (pulsarProperties.isAllowInterceptor()) {
                // The interceptor class needs a public no-argument constructor; reflective
                // failures escape unchecked through @SneakyThrows rather than being wrapped.
                producerBuilder.intercept(holder.getInterceptor().getConstructor().newInstance());
            }

            return producerBuilder.create();
        } catch (PulsarClientException e) {
            // Only Pulsar client errors are wrapped, and the exception stops the bean from being
            // processed.
            throw new ProducerInitException("Failed to init producer.", e);
        }
    }

    /**
     * 创建消费者
     *
     * @param generatedConsumerName 生成的消费者名称
     * @param holder                PulsarProperty包含之情报
     * @return PulsarConsumer实例
     */
    @SneakyThrows
    private Consumer<?> buildConsumer(String generatedConsumerName, Holder.ConsumerHolder holder) {
        try {
            // 获取参数
            final String consumerName = STRING_VALUE_RESOLVER.resolveStringValue(holder.getAnnotation().consumerName());
            final String subscriptionName = STRING_VALUE_RESOLVER.resolveStringValue(holder.getAnnotation().subscriptionName());
            final String topicName = STRING_VALUE_RESOLVER.resolveStringValue(holder.getAnnotation().topic());
            final String namespace = STRING_VALUE_RESOLVER.resolveStringValue(holder.getAnnotation().namespace());
            final SubscriptionType subscriptionType = pulsarUrlGenerator.getSubscriptionType(holder);
            // The parameter list drives argument building in the listener. The schema uses the
            // recorded parameter type unless it is missing or wrapped, in which case it uses the
            // annotation's clazz, because a wrapped parameter's type is the wrapper, not the
            // payload.
            final List<Parameter> invokeParameterStructure = SchemaUtils.getInvokeParameterStructure(holder);
            // 构建消费者Builder
            final ConsumerBuilder<?> consumerBuilder = pulsarClient
                    .newConsumer(SchemaUtils.getSchema(holder.getAnnotation().serialization(),
                            null != holder.getType() && !holder.isWrapped() ? holder.getType() : holder.getAnnotation().clazz()))
                    .consumerName(pulsarUrlGenerator.buildPulsarConsumerName(consumerName, generatedConsumerName))
                    .subscriptionName(pulsarUrlGenerator.buildPulsarSubscriptionName(subscriptionName, generatedConsumerName))
                    .topic(pulsarUrlGenerator.buildTopicUrl(topicName, namespace))
                    .subscriptionType(subscriptionType)
                    .subscriptionInitialPosition(holder.getAnnotation().initialPosition())
                    .messageListener((MessageListener & Serializable) (consumer, msg) -> {
                        log.debug("handle consumer: {}", consumer.getConsumerName());
                        try {
                            Method method = holder.getHandler();
                            // Needed so that handlers declared private can be invoked.
                            method.setAccessible(true);
                            final Object payload = holder.isWrapped() ? this.wrapMessage(msg) : msg.getValue();
                            // Each slot is filled in order: a null entry gets null, a type that
                            // Consumer is assignable to gets the consumer, one that MessageId is
                            // assignable to gets the id, and anything else gets the payload. For
                            // example, (String body, MessageId id) receives [payload, id], while a
                            // parameter declared as Object matches the first test and receives the
                            // consumer.
                            Object[] objects = invokeParameterStructure
                                    .stream()
                                    .map(parameter -> (
                                            null == parameter) ? null
                                            : parameter.getType().isAssignableFrom(Consumer.class) ? consumer
                                            : parameter.getType().isAssignableFrom(MessageId.class) ? msg.getMessageId()
                                            : payload)
                                    .toArray();
                            // A handler exception arrives wrapped in InvocationTargetException and
                            // is handled by the outer catch.
                            method.invoke(holder.getBean(), objects);
                            try {
                                // Acknowledgement comes only after the handler returns normally.
                                consumer.acknowledge(msg);
                            } catch (PulsarClientException pce) {
                                // A failed acknowledgement is only logged and does not trigger
                                // negative acknowledgement or a SINK emission.
                                log.warn("message id {} has been acknowledge", msg.getMessageId());
                            }
                        } catch (Exception e) {
                            log.warn("consume failed: {}", e.getLocalizedMessage());
                            // Negative acknowledgement asks Pulsar to redeliver the message later;
                            // the failure is also published to SINK, and the emit result is not
                            // checked.
                            consumer.negativeAcknowledge(msg);
                            SINK.tryEmitNext(new FailedMessage(e, consumer, msg));
                        }
                    });

            if (pulsarProperties.isAllowInterceptor()) {
                consumerBuilder.intercept(holder.getInterceptor().getConstructor().newInstance());
            }

            // The acknowledgement timeout is set only when it is positive; zero or a negative
            // value leaves Pulsar's default.
            if (pulsarProperties.getConsumer().getAckTimeoutMs() > 0) {
                consumerBuilder.ackTimeout(pulsarProperties.getConsumer().getAckTimeoutMs(), TimeUnit.MILLISECONDS);
            }

            // 构建策略
            pulsarUrlGenerator.buildDeadLetterPolicy(
                    holder.getAnnotation().maxRedeliverCount(),
                    holder.getAnnotation().deadLetterTopic(),
                    consumerBuilder);
            // The dead-letter policy is applied to the builder before this call, and subscribe
            // connects synchronously.
            return consumerBuilder.subscribe();
        } catch (PulsarClientException | ClientInitException e) {
            // A busy consumer is treated as non-fatal and yields null, which the caller leaves out
            // of COLLECT_CONSUMERS.
            if (e instanceof PulsarClientException.ConsumerBusyException) {
                log.warn(e.getLocalizedMessage());
                return null;
            }
            // All other client and init errors are wrapped, which aborts processing of the bean.
            throw new ConsumerInitException("Failed to init consumer.", e);
        }
    }
}

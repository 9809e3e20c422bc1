package cn.privevo.springboot.pulsar.starter.client;

import cn.privevo.springboot.pulsar.starter.client.config.PulsarClientInitialConfiguration;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Resource;

import lombok.SneakyThrows;

import org.apache.pulsar.client.api.MessageId;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.TypedMessageBuilder;

/**
 * @description Pulsar 生产者模板
 */
public class PulsarProducerTemplate<T> {
    @Resource
    private PulsarClientInitialConfiguration pulsarClientInitialConfiguration;

    /**
     * 同步发送方法(阻塞)
     *
     * @param topic 目标主题
     * @param msg   待发送消息
     * @return 消息主键
     */
    @SneakyThrows
    public MessageId send(String topic, T msg) {
        // The topic is resolved for placeholders before lookup; an unregistered topic yields null
        // from getProducer and getRight then throws a NullPointerException.
        final Producer<T> producer = (Producer<T>) pulsarClientInitialConfiguration.getProducer(topic).getRight();
        // Blocks until the broker acknowledges; checked Pulsar exceptions propagate unchecked
        // through SneakyThrows.
        return producer.send(msg);
    }

    /**
     * 异步发送方法
     *
     * @param topic   目标主题
     * @param message 待发送消息
     * @return 消息主键
     */
    public CompletableFuture<MessageId> sendAsync(String topic, T message) {
        // The cast is unchecked, so a T that differs from the registered producer's type fails
        // only when the schema encodes it.
        final Producer<T> producer = (Producer<T>) pulsarClientInitialConfiguration.getProducer(topic).getRight();
        return producer.sendAsync(message);
    }

    /**
     * 消息builder方法
     *
     * @param topic   目标主题
     * @param message 待发送消息
     * @return 消息builder
     */
    public TypedMessageBuilder<T> createMessage(String topic, T message) {
        final Producer<T> producer = (Producer<T>) pulsarClientInitialConfiguration.getProducer(topic).getRight();
        // The builder is not sent here; the caller must call send or sendAsync on it.
        return producer.newMessage().value(message);
    }
}

/*
 * Consumer interceptor that changes nothing. beforeConsume returns the message it was given, and
 * the acknowledgement, negative-ack and ack-timeout callbacks do nothing. It is the consumer
 * annotation's default interceptorClass, and a subclass can override single callbacks.
 */
package cn.privevo.springboot.pulsar.starter.client.interceptors;

import java.util.Set;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.ConsumerInterceptor;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.MessageId;

/**
 * 默认消费者拦截器,消息原样交给消费者
 */
public class DefaultConsumerInterceptor<T> implements ConsumerInterceptor<T> {
    @Override
    public void close() {
    }

    @Override
    public Message<T> beforeConsume(Consumer<T> consumer, Message<T> message) {
        // Returning the same instance means the handler sees exactly the delivered message.
        return message;
    }

    @Override
    public void onAcknowledge(Consumer<T> consumer, MessageId messageId, Throwable exception) {
    }

    @Override
    public void onAcknowledgeCumulative(Consumer<T> consumer, MessageId messageId, Throwable exception) {
    }

    @Override
    public void onNegativeAcksSend(Consumer<T> consumer, Set<MessageId> messageIds) {
    }

    @Override
    public void onAckTimeoutSend(Consumer<T> consumer, Set<MessageId> messageIds) {
    }
}

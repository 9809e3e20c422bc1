/*
 * Pass-through producer interceptor and the default interceptorClass of the producer annotation.
 * eligible accepts every message, beforeSend returns it unchanged and the acknowledgement callback
 * does nothing. The starter test's CountingInterceptor extends it to count sends.
 */
package cn.privevo.springboot.pulsar.starter.client.interceptors;

import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.MessageId;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.interceptor.ProducerInterceptor;

/**
 * 默认生产者拦截器,消息原样发送
 */
public class DefaultProducerInterceptor<T> implements ProducerInterceptor {
    @Override
    public void close() {
    }

    @Override
    public boolean eligible(Message message) {
        return true;
    }

    @Override
    public Message beforeSend(Producer producer, Message message) {
        return message;
    }

    @Override
    public void onSendAcknowledgement(Producer producer, Message message, MessageId msgId, Throwable exception) {
    }
}

/*
 * Immutable record of a handler failure: the thrown exception together with the consumer and
 * message it came from. The starter test reads one from the failure sink after a handler throws.
 */
package cn.privevo.springboot.pulsar.starter.client.message;

import lombok.AllArgsConstructor;
import lombok.Getter;
import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;

/**
 * 消费失败的消息
 */
@Getter
@AllArgsConstructor
public class FailedMessage {
    private final Exception exception;
    private final Consumer<?> consumer;
    private final Message<?> message;
}

/*
 * Mutable holder for a deserialised payload plus its Pulsar metadata. It is handed to handlers
 * that declare a PulsarMessage parameter, with the body type taken from the annotation's clazz.
 */
package cn.privevo.springboot.pulsar.starter.client.message;

import java.util.Map;

import lombok.Data;
import org.apache.pulsar.client.api.MessageId;

/**
 * 包装后的消息体及其元数据
 */
@Data
public class PulsarMessage<T> {
    private T value;
    private MessageId messageId;
    private long sequenceId;
    private Map<String, String> properties;
    private String topicName;
    private String key;
    private long eventTime;
    private long publishTime;
    private String producerName;
}

package cn.privevo.springboot.pulsar.starter.client.properties;

import lombok.Data;
import org.apache.pulsar.client.api.SubscriptionType;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * pulsar consumer属性
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "pulsar.consumer")
public class PulsarConsumerProperties {
    /**
     * 消费者进行重投递策略,重投递次数
     */
    private int deadLetterPolicyMaxRedeliverCount = -1;

    /**
     * 消息确认ACK自动消息确认的超时时间（毫秒）
     */
    private int ackTimeoutMs = 0;

    /**
     * 默认消费者名称生成之分隔符
     */
    private String consumerNameDelimiter = ".";

    /**
     * fq topic name组成部分
     */
    private String consumerParameterDelimiter = ",";

    /**
     * topic 持久化信息标识
     */
    private String persistentPrefix = "persistent";

    /**
     * topic 非持久化信息标识
     */
    private String nonPersistentPrefix = "non-persistent";

    /**
     * 默认使用消费的主题的持久化信息
     */
    private String defaultPersistence = persistentPrefix;

    /**
     * 消费者前缀(手动spring设置名称时使用)
     */
    private String consumerNamePrefix = "CONSUMER";


    /**
     * 默认订阅名称前缀
     */
    private String subscriptionNamePrefix = "SUBSCRIPTION";

    /**
     * 默认(SubscriptionType.Exclusive 独占模式)
     */
    private SubscriptionType subscriptionType = SubscriptionType.Exclusive;
}

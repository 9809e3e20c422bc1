/*
 * Derives consumer names, subscription names, fully qualified topic URLs, the subscription type
 * and an optional dead-letter policy from annotation values. When a value is blank or unset, it
 * falls back to the injected properties. buildConsumerName creates the class-and-method base name,
 * which the two pulsar-name builders prefix when no explicit name is given.
 */
package cn.privevo.springboot.pulsar.starter.client.domain;

import cn.privevo.springboot.pulsar.starter.client.holder.Holder;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarConsumerProperties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarProperties;

import java.lang.reflect.Method;

import javax.annotation.Resource;

import org.apache.pulsar.client.api.ConsumerBuilder;
import org.apache.pulsar.client.api.DeadLetterPolicy;
import org.apache.pulsar.client.api.SubscriptionType;
import org.springframework.util.StringUtils;

/**
 * @description 生成消费者名称、订阅名称及主题地址
 */
public class PulsarUrlGenerator {
    @Resource
    private PulsarProperties pulsarProperties;
    @Resource
    private PulsarConsumerProperties pulsarConsumerProperties;

    /**
     * 生成消费者名称: 类名 + 分隔符 + 方法名
     */
    public String buildConsumerName(Class<?> beanClass, Method method) {
        // The tests' defaults use a dot delimiter, so Handlers and onPlain give the fully
        // qualified class name followed by .onPlain.
        return beanClass.getName() + pulsarConsumerProperties.getConsumerNameDelimiter() + method.getName();
    }

    public String buildPulsarConsumerName(String consumerName, String generatedConsumerName) {
        // A non-blank annotation name is used verbatim, with no prefix. Otherwise prefix,
        // delimiter and base name are joined, which gives CONSUMER. followed by the base name
        // under the test defaults.
        return StringUtils.hasText(consumerName) ? consumerName
                : pulsarConsumerProperties.getConsumerNamePrefix() + pulsarConsumerProperties.getConsumerNameDelimiter() + generatedConsumerName;
    }

    public String buildPulsarSubscriptionName(String subscriptionName, String generatedConsumerName) {
        // Same rule as consumer names, but with the subscription prefix; for example SUBSCRIPTION.
        // followed by the base name in the test.
        return StringUtils.hasText(subscriptionName) ? subscriptionName
                : pulsarConsumerProperties.getSubscriptionNamePrefix() + pulsarConsumerProperties.getConsumerNameDelimiter() + generatedConsumerName;
    }

    public String buildTopicUrl(String topic) {
        // A null namespace makes the two-argument form fall back to pulsar.namespace.
        return buildTopicUrl(topic, null);
    }

    /**
     * 完整主题(persistent:// 或 non-persistent://)原样返回,否则生成 持久化标识://tenant/namespace/topic
     */
    public String buildTopicUrl(String topic, String namespace) {
        // A topic counts as already qualified only when it starts with one of the two configured
        // prefixes followed by ://. Topic must be non-null, since startsWith is called on it.
        if (topic.startsWith(pulsarConsumerProperties.getPersistentPrefix() + "://")
                || topic.startsWith(pulsarConsumerProperties.getNonPersistentPrefix() + "://")) {
            // A qualified topic keeps its own tenant and namespace, and the namespace argument is
            // ignored.
            return topic;
        }
        return pulsarConsumerProperties.getDefaultPersistence() + "://" + pulsarProperties.getTenant() + "/"
                + (StringUtils.hasText(namespace) ? namespace : pulsarProperties.getNamespace()) + "/" + topic;
    }

    public SubscriptionType getSubscriptionType(Holder.ConsumerHolder holder) {
        final SubscriptionType[] subscriptionTypes = holder.getAnnotation().subscriptionType();
        // Only the first array element is used and any further ones are ignored; an empty array
        // selects the configured type.
        return subscriptionTypes.length > 0 ? subscriptionTypes[0] : pulsarConsumerProperties.getSubscriptionType();
    }

    /**
     * 重投递次数大于0时设置死信策略,注解未设置时使用 pulsar.consumer.dead-letter-policy-max-redeliver-count
     */
    public void buildDeadLetterPolicy(int maxRedeliverCount, String deadLetterTopic, ConsumerBuilder<?> consumerBuilder) {
        // Zero from the annotation is kept, which disables the policy even when the property is
        // positive. -1, the annotation default, or any negative value selects the property.
        final int redeliverCount = maxRedeliverCount >= 0 ? maxRedeliverCount : pulsarConsumerProperties.getDeadLetterPolicyMaxRedeliverCount();
        // With a count of zero or less, the builder is left without any dead-letter policy.
        if (redeliverCount > 0) {
            consumerBuilder.deadLetterPolicy(DeadLetterPolicy.builder()
                    .maxRedeliverCount(redeliverCount)
                    .deadLetterTopic(StringUtils.hasText(deadLetterTopic) ? deadLetterTopic : null)
                    .build());
        }
    }
}

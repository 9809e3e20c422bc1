/*
 * Static helpers for annotated methods. getSchema maps a Serialization value to a Pulsar Schema,
 * getParameterType finds which handler parameter carries the message body,
 * generateProducerTopicList guarantees at least one producer topic, and
 * getInvokeParameterStructure lists a handler's parameters.
 */
package cn.privevo.springboot.pulsar.starter.client.utils;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;
import cn.privevo.springboot.pulsar.starter.client.holder.Holder;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.List;

import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.MessageId;
import org.apache.pulsar.client.api.Schema;

/**
 * @description Schema 及方法参数工具
 */
public class SchemaUtils {
    private SchemaUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Schema<?> getSchema(Serialization serialization, Class<?> clazz) {
        // AVRO, PROTOBUF and the JSON default build their schema from clazz, while STRING and BYTE
        // ignore it.
        switch (serialization) {
            case AVRO:
                return Schema.AVRO(clazz);
            case PROTOBUF:
                // The raw cast bypasses the generic bound of Schema.PROTOBUF, so the compiler does
                // not check clazz.
                return Schema.PROTOBUF((Class) clazz);
            case STRING:
                return Schema.STRING;
            case BYTE:
                return Schema.BYTES;
            default:
                return Schema.JSON(clazz);
        }
    }

    /**
     * 消息体参数类型: 名为 paramName 的参数,否则第一个非 Consumer、MessageId 的参数
     */
    public static Class<?> getParameterType(Method method, String paramName) {
        // Matching by name needs real parameter names at runtime, from compiling with -parameters.
        // Without them names read arg0, arg1 and so on, and the fallback below decides.
        final Parameter[] parameters = method.getParameters();
        // Example: onPlain(Consumer, String payload, MessageId) with a blank paramName skips
        // Consumer and yields String. A method whose parameters are all Consumer or MessageId, or
        // that has none, yields null.
        return Arrays.stream(parameters)
                .filter(parameter -> parameter.getName().equals(paramName))
                .findFirst()
                .or(() -> Arrays.stream(parameters)
                        .filter(parameter -> !Consumer.class.isAssignableFrom(parameter.getType())
                                && !MessageId.class.isAssignableFrom(parameter.getType()))
                        .findFirst())
                .map(Parameter::getType)
                .orElse(null);
    }

    /**
     * 生产者主题列表,未设置主题时返回一个空白主题(即方法名)
     */
    public static String[] generateProducerTopicList(PulsarProducer pulsarProducer) {
        // An explicit empty array becomes one blank topic, so callers always loop at least once
        // and the blank entry resolves to the method name.
        return pulsarProducer.topic().length > 0 ? pulsarProducer.topic() : new String[]{""};
    }

    public static List<Parameter> getInvokeParameterStructure(Holder.ConsumerHolder holder) {
        // Fixed-size list in declaration order over the handler's parameters.
        return Arrays.asList(holder.getHandler().getParameters());
    }
}

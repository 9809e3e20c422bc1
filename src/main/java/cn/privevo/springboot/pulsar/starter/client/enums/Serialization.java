/*
 * Lists the serialization formats a producer holder can record for its payload.
 */
package cn.privevo.springboot.pulsar.starter.client.enums;

/**
 * serialization
 */
public enum Serialization {
    JSON,
    AVRO,
    STRING,
    BYTE,
    PROTOBUF
}

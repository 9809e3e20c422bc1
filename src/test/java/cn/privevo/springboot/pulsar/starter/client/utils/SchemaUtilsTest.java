/*
 * Checks that SchemaUtils.getSchema turns each Serialization value into a Pulsar schema whose
 * SchemaInfo reports the matching SchemaType.
 */
package cn.privevo.springboot.pulsar.starter.client.utils;

import static org.assertj.core.api.Assertions.assertThat;

import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;

import com.google.protobuf.Timestamp;
import org.apache.pulsar.common.schema.SchemaType;
import org.junit.jupiter.api.Test;

class SchemaUtilsTest {

    /**
     * A minimal public static class with one public field, giving the JSON and Avro cases a plain
     * class to build a schema from.
     */
    public static class Point {
        public int x;
    }

    @Test
    void getSchemaPicksTheSchemaTypeOfEachSerialization() {
        assertThat(SchemaUtils.getSchema(Serialization.JSON, Point.class).getSchemaInfo().getType()).isEqualTo(SchemaType.JSON);
        assertThat(SchemaUtils.getSchema(Serialization.AVRO, Point.class).getSchemaInfo().getType()).isEqualTo(SchemaType.AVRO);
        // Protobuf schemas take a generated message class, so Timestamp is used here instead of
        // Point.
        assertThat(SchemaUtils.getSchema(Serialization.PROTOBUF, Timestamp.class).getSchemaInfo().getType()).isEqualTo(SchemaType.PROTOBUF);
        assertThat(SchemaUtils.getSchema(Serialization.STRING, String.class).getSchemaInfo().getType()).isEqualTo(SchemaType.STRING);
        // BYTE maps to BYTES, the only one of these five where the enum name and SchemaType name
        // differ.
        assertThat(SchemaUtils.getSchema(Serialization.BYTE, byte[].class).getSchemaInfo().getType()).isEqualTo(SchemaType.BYTES);
    }
}

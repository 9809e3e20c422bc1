/*
 * Binds the pulsar.oauth2 settings for issuer URL, credentials URL and audience, each null until
 * configured; Lombok generates the accessors.
 */
package cn.privevo.springboot.pulsar.starter.client.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "pulsar.oauth2")
public class PulsarOauth2Properties {

    private String issuerUrl = null;
    private String credentialsUrl = null;
    private String audience = null;
}

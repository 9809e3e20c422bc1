/*
 * Imports the property classes, the client initialisation configuration and the producer aspect,
 * and defines the PulsarClient and PulsarProducerTemplate beans. pulsarClient copies connection,
 * thread, timeout, backoff and TLS settings from the properties. It adds the trust-store type and
 * listener name only when they are non-blank, and then applies at most one authentication
 * mechanism. Builder and URL failures both surface as ClientInitException, so a bad configuration
 * stops bean creation.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import cn.privevo.springboot.pulsar.starter.client.PulsarProducerTemplate;
import cn.privevo.springboot.pulsar.starter.client.config.aspect.PulsarProducerAspect;
import cn.privevo.springboot.pulsar.starter.client.exceptions.ClientInitException;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarConsumerProperties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarOauth2Properties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarProperties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarTlsProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.pulsar.client.api.AuthenticationFactory;
import org.apache.pulsar.client.api.ClientBuilder;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.PulsarClientException;
import org.apache.pulsar.client.impl.auth.oauth2.AuthenticationFactoryOAuth2;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.util.StringUtils;

/**
 * @description Pulsar 自动配置,由 META-INF/spring.factories 加载
 */
@Configuration
@Import({PulsarProperties.class, PulsarConsumerProperties.class, PulsarTlsProperties.class, PulsarOauth2Properties.class,
        PulsarClientInitialConfiguration.class, PulsarProducerAspect.class})
public class PulsarAutoConfiguration {

    /**
     * 根据 pulsar.* 配置创建 PulsarClient
     */
    @Bean
    public PulsarClient pulsarClient(PulsarProperties pulsarProperties) {
        // Both nested objects are dereferenced without null checks, so PulsarProperties must
        // always hold TLS and OAuth2 instances; the unit test sets them for this reason.
        final PulsarTlsProperties tls = pulsarProperties.getTls();
        final PulsarOauth2Properties oauth2 = pulsarProperties.getOauth2();
        try {
            // Keep-alive, connection, operation and maximum backoff are in seconds, while the
            // starting backoff is in milliseconds, matching the unit in each property name.
            final ClientBuilder clientBuilder = PulsarClient.builder()
                    .serviceUrl(pulsarProperties.getServiceUrl())
                    .ioThreads(pulsarProperties.getIoThreads())
                    .listenerThreads(pulsarProperties.getListenerThreads())
                    .enableTcpNoDelay(pulsarProperties.isEnableTcpNoDelay())
                    .keepAliveInterval(pulsarProperties.getKeepAliveIntervalSec(), TimeUnit.SECONDS)
                    .connectionTimeout(pulsarProperties.getConnectionTimeoutSec(), TimeUnit.SECONDS)
                    .operationTimeout(pulsarProperties.getOperationTimeoutSec(), TimeUnit.SECONDS)
                    .startingBackoffInterval(pulsarProperties.getStartingBackoffIntervalMs(), TimeUnit.MILLISECONDS)
                    .maxBackoffInterval(pulsarProperties.getMaxBackoffIntervalSec(), TimeUnit.SECONDS)
                    .tlsTrustCertsFilePath(tls.getTrustCertsFilePath())
                    .tlsCiphers(tls.getCiphers())
                    .tlsProtocols(tls.getProtocols())
                    .tlsTrustStorePath(tls.getTrustStorePath())
                    .tlsTrustStorePassword(tls.getTrustStorePassword())
                    .useKeyStoreTls(tls.isTlsUseKeyStore())
                    .allowTlsInsecureConnection(tls.isAllowInsecureConnection())
                    .enableTlsHostnameVerification(tls.isEnableHostnameVerification());
            // Set only when present, so a blank value keeps the client's default store type
            // instead of passing an empty string.
            if (StringUtils.hasText(tls.getTrustStoreType())) {
                clientBuilder.tlsTrustStoreType(tls.getTrustStoreType());
            }
            // The listener name is likewise optional and skipped when blank.
            if (StringUtils.hasText(pulsarProperties.getListenerName())) {
                clientBuilder.listenerName(pulsarProperties.getListenerName());
            }
            // Precedence is token, then OAuth2, then TLS certificate, and only the first
            // configured one is applied. With none, the client gets no explicit authentication.
            // For example, with a token and a cert/key pair both set, the test sees
            // AuthenticationToken.
            if (StringUtils.hasText(pulsarProperties.getTokenAuthValue())) {
                clientBuilder.authentication(AuthenticationFactory.token(pulsarProperties.getTokenAuthValue()));
            } else if (StringUtils.hasText(oauth2.getIssuerUrl()) && StringUtils.hasText(oauth2.getCredentialsUrl())) {
                // Both URLs are parsed here, so a malformed issuer or credentials URL throws
                // MalformedURLException before the client is built.
                clientBuilder.authentication(AuthenticationFactoryOAuth2.clientCredentials(
                        new URL(oauth2.getIssuerUrl()), new URL(oauth2.getCredentialsUrl()), oauth2.getAudience()));
            } else if (StringUtils.hasText(tls.getAuthCertFilePath()) && StringUtils.hasText(tls.getAuthKeyFilePath())) {
                // Needs both the certificate path and the key path; either one alone leads to no
                // authentication.
                clientBuilder.authentication(AuthenticationFactory.TLS(tls.getAuthCertFilePath(), tls.getAuthKeyFilePath()));
            }
            // build rejects an invalid service URL, for example one without a scheme, with
            // PulsarClientException.
            return clientBuilder.build();
        } catch (PulsarClientException | MalformedURLException e) {
            // Both checked failures become the unchecked ClientInitException with the cause
            // attached, so the bean factory reports the original error.
            throw new ClientInitException("Failed to init client.", e);
        }
    }

    @Bean
    @SuppressWarnings("rawtypes")
    public PulsarProducerTemplate pulsarProducerTemplate() {
        // Declared raw so that one bean satisfies typed injection points such as
        // PulsarProducerTemplate<Greeting> in the starter test.
        return new PulsarProducerTemplate();
    }
}

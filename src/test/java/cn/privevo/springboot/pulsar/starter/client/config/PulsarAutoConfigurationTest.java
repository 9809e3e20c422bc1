/*
 * Tests pulsarClient without a broker. Each check builds a client from mutable properties, reads
 * back the Authentication it holds and closes it again. Covers the authentication precedence, and
 * checks that a malformed OAuth2 URL and a service URL without a scheme both surface as
 * ClientInitException.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.privevo.springboot.pulsar.starter.client.exceptions.ClientInitException;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarOauth2Properties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarProperties;
import cn.privevo.springboot.pulsar.starter.client.properties.PulsarTlsProperties;

import org.apache.pulsar.client.api.Authentication;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.impl.PulsarClientImpl;
import org.apache.pulsar.client.impl.auth.AuthenticationTls;
import org.apache.pulsar.client.impl.auth.AuthenticationToken;
import org.junit.jupiter.api.Test;

class PulsarAutoConfigurationTest {
    /**
     * JUnit creates a new instance per test method, so changes to these properties do not carry
     * over between tests.
     */
    private final PulsarProperties properties = new PulsarProperties();

    {
        // pulsarClient dereferences both nested objects without a null check, so they must exist
        // before any build.
        properties.setTls(new PulsarTlsProperties());
        properties.setOauth2(new PulsarOauth2Properties());
    }

    private Authentication authentication() throws Exception {
        // The cast reaches the client's resolved configuration, and try-with-resources closes each
        // client built along the way.
        try (PulsarClient client = new PulsarAutoConfiguration().pulsarClient(properties)) {
            return ((PulsarClientImpl) client).getConfiguration().getAuthentication();
        }
    }

    @Test
    void authenticationIsTheTokenElseTheTlsCertificate() throws Exception {
        // Only the certificate pair is set at first, so TLS authentication is chosen.
        properties.getTls().setAuthCertFilePath("client.cert.pem");
        properties.getTls().setAuthKeyFilePath("client.key.pem");
        assertThat(authentication()).isInstanceOf(AuthenticationTls.class);
        // Adding a token while the certificate pair stays set switches to token authentication,
        // which shows that a token takes precedence.
        properties.setTokenAuthValue("a-token");
        assertThat(authentication()).isInstanceOf(AuthenticationToken.class);
    }

    @Test
    void clientThatFailsToBuildIsClientInitException() {
        // The OAuth2 branch is reached because no token is set and both URLs are non-blank;
        // parsing the issuer then throws MalformedURLException.
        properties.getOauth2().setIssuerUrl("not a url");
        properties.getOauth2().setCredentialsUrl("file:///credentials.json");
        assertThatThrownBy(this::authentication).isInstanceOf(ClientInitException.class);
        // Clearing the issuer skips OAuth2, so the second failure comes from the service URL that
        // the client builder rejects.
        properties.getOauth2().setIssuerUrl(null);
        properties.setServiceUrl("no-scheme");
        assertThatThrownBy(this::authentication).isInstanceOf(ClientInitException.class);
    }
}

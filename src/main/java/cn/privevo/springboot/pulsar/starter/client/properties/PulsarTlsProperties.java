/*
 * Holds the TLS settings bound from configuration keys under pulsar.tls: certificate and key file
 * paths, trust store location, type and password, allowed ciphers and protocols, and three boolean
 * switches. Spring creates it as a bean and binds keys through its setters; PulsarProperties
 * receives it by field injection into its tls field. equals and hashCode cover all eleven fields
 * through the getters, so PulsarProperties' own equality and hash also change whenever any of
 * these values change.
 */
package cn.privevo.springboot.pulsar.starter.client.properties;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * The pulsar.tls prefix nests under the pulsar prefix PulsarProperties binds, so keys such as
 * pulsar.tls.trust-store-path land here through the setters below.
 */
@Configuration
@ConfigurationProperties(prefix = "pulsar.tls")
public class PulsarTlsProperties {

    public String getTrustCertsFilePath() {
        return trustCertsFilePath;
    }

    /**
     * Returns the stored set itself rather than a copy, so adding to it changes this object's
     * state and its hashCode; the same holds for getProtocols.
     */
    public Set<String> getCiphers() {
        return ciphers;
    }

    public Set<String> getProtocols() {
        return protocols;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    public String getTrustStorePath() {
        return trustStorePath;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public boolean isTlsUseKeyStore() {
        return tlsUseKeyStore;
    }

    public boolean isAllowInsecureConnection() {
        return allowInsecureConnection;
    }

    public boolean isEnableHostnameVerification() {
        return enableHostnameVerification;
    }

    public String getAuthCertFilePath() {
        return authCertFilePath;
    }

    public String getAuthKeyFilePath() {
        return authKeyFilePath;
    }

    public void setTrustCertsFilePath(final String trustCertsFilePath) {
        this.trustCertsFilePath = trustCertsFilePath;
    }

    /**
     * Replaces the whole set with the caller's reference; passing null is accepted and later makes
     * equals and hashCode take their null branches.
     */
    public void setCiphers(final Set<String> ciphers) {
        this.ciphers = ciphers;
    }

    public void setProtocols(final Set<String> protocols) {
        this.protocols = protocols;
    }

    public void setTrustStorePassword(final String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public void setTrustStorePath(final String trustStorePath) {
        this.trustStorePath = trustStorePath;
    }

    public void setTrustStoreType(final String trustStoreType) {
        this.trustStoreType = trustStoreType;
    }

    public void setTlsUseKeyStore(final boolean tlsUseKeyStore) {
        this.tlsUseKeyStore = tlsUseKeyStore;
    }

    public void setAllowInsecureConnection(final boolean allowInsecureConnection) {
        this.allowInsecureConnection = allowInsecureConnection;
    }

    public void setEnableHostnameVerification(final boolean enableHostnameVerification) {
        this.enableHostnameVerification = enableHostnameVerification;
    }

    public void setAuthCertFilePath(final String authCertFilePath) {
        this.authCertFilePath = authCertFilePath;
    }

    public void setAuthKeyFilePath(final String authKeyFilePath) {
        this.authKeyFilePath = authKeyFilePath;
    }

    /**
     * Follows the same order as PulsarProperties.equals: identity, type, canEqual symmetry, the
     * three booleans, then null-safe comparison of each reference field, returning false on the
     * first mismatch.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PulsarTlsProperties)) {
            return false;
        }
        PulsarTlsProperties other = (PulsarTlsProperties)o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.isTlsUseKeyStore() != other.isTlsUseKeyStore()) {
            return false;
        }
        if (this.isAllowInsecureConnection() != other.isAllowInsecureConnection()) {
            return false;
        }
        if (this.isEnableHostnameVerification() != other.isEnableHostnameVerification()) {
            return false;
        }
        trustCertsFilePathCheck: {
            Object this$trustCertsFilePath = this.getTrustCertsFilePath();
            Object other$trustCertsFilePath = other.getTrustCertsFilePath();
            if (this$trustCertsFilePath == null) {
                if (other$trustCertsFilePath == null) {
                    break trustCertsFilePathCheck;
                }
            }
            else if (this$trustCertsFilePath.equals(other$trustCertsFilePath)) {
                break trustCertsFilePathCheck;
            }
            return false;
        }
        // Set equality compares contents and ignores order, so sets holding the same two cipher
        // names are equal however they were built; an empty set and null are unequal.
        ciphersCheck: {
            Object this$ciphers = this.getCiphers();
            Object other$ciphers = other.getCiphers();
            if (this$ciphers == null) {
                if (other$ciphers == null) {
                    break ciphersCheck;
                }
            }
            else if (this$ciphers.equals(other$ciphers)) {
                break ciphersCheck;
            }
            return false;
        }
        protocolsCheck: {
            Object this$protocols = this.getProtocols();
            Object other$protocols = other.getProtocols();
            if (this$protocols == null) {
                if (other$protocols == null) {
                    break protocolsCheck;
                }
            }
            else if (this$protocols.equals(other$protocols)) {
                break protocolsCheck;
            }
            return false;
        }
        trustStorePasswordCheck: {
            Object this$trustStorePassword = this.getTrustStorePassword();
            Object other$trustStorePassword = other.getTrustStorePassword();
            if (this$trustStorePassword == null) {
                if (other$trustStorePassword == null) {
                    break trustStorePasswordCheck;
                }
            }
            else if (this$trustStorePassword.equals(other$trustStorePassword)) {
                break trustStorePasswordCheck;
            }
            return false;
        }
        trustStorePathCheck: {
            Object this$trustStorePath = this.getTrustStorePath();
            Object other$trustStorePath = other.getTrustStorePath();
            if (this$trustStorePath == null) {
                if (other$trustStorePath == null) {
                    break trustStorePathCheck;
                }
            }
            else if (this$trustStorePath.equals(other$trustStorePath)) {
                break trustStorePathCheck;
            }
            return false;
        }
        // Inverted-form null-safe check: both null passes, one null fails, otherwise String.equals
        // decides; the two file-path checks below behave the same way.
        Object this$trustStoreType = this.getTrustStoreType();
        Object other$trustStoreType = other.getTrustStoreType();
        if (this$trustStoreType == null) {
            if (other$trustStoreType != null) {
                return false;
            }
        }
        else if (!this$trustStoreType.equals(other$trustStoreType)) {
            return false;
        }
        Object this$authCertFilePath = this.getAuthCertFilePath();
        Object other$authCertFilePath = other.getAuthCertFilePath();
        if (this$authCertFilePath == null) {
            if (other$authCertFilePath != null) {
                return false;
            }
        }
        else if (!this$authCertFilePath.equals(other$authCertFilePath)) {
            return false;
        }
        Object this$authKeyFilePath = this.getAuthKeyFilePath();
        Object other$authKeyFilePath = other.getAuthKeyFilePath();
        if (this$authKeyFilePath == null) {
            if (other$authKeyFilePath != null) {
                return false;
            }
        }
        else if (!this$authKeyFilePath.equals(other$authKeyFilePath)) {
            return false;
        }
        return true;
    }

    /**
     * Accepts any instance of this type or a subclass; a subclass with extra fields should
     * override it so equality stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PulsarTlsProperties;
    }

    /**
     * Starts at 1 and folds each field in as result*59 plus its contribution; with all three
     * booleans false the first steps give 1*59+97 = 156, 156*59+97 = 9301, then 9301*59+97 =
     * 548856.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isTlsUseKeyStore() ? 79 : 97);
        result = result * PRIME + (this.isAllowInsecureConnection() ? 79 : 97);
        result = result * PRIME + (this.isEnableHostnameVerification() ? 79 : 97);
        Object $trustCertsFilePath = this.getTrustCertsFilePath();
        result = result * PRIME + ($trustCertsFilePath == null ? 43 : $trustCertsFilePath.hashCode());
        Object $ciphers = this.getCiphers();
        // A set's hash is the sum of its elements' hashes, so an empty set contributes 0 while a
        // null set contributes 43, keeping the two cases apart just as equals does.
        result = result * PRIME + ($ciphers == null ? 43 : $ciphers.hashCode());
        Object $protocols = this.getProtocols();
        result = result * PRIME + ($protocols == null ? 43 : $protocols.hashCode());
        Object $trustStorePassword = this.getTrustStorePassword();
        result = result * PRIME + ($trustStorePassword == null ? 43 : $trustStorePassword.hashCode());
        Object $trustStorePath = this.getTrustStorePath();
        result = result * PRIME + ($trustStorePath == null ? 43 : $trustStorePath.hashCode());
        Object $trustStoreType = this.getTrustStoreType();
        result = result * PRIME + ($trustStoreType == null ? 43 : $trustStoreType.hashCode());
        Object $authCertFilePath = this.getAuthCertFilePath();
        result = result * PRIME + ($authCertFilePath == null ? 43 : $authCertFilePath.hashCode());
        Object $authKeyFilePath = this.getAuthKeyFilePath();
        result = result * PRIME + ($authKeyFilePath == null ? 43 : $authKeyFilePath.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Sets print through their own toString, which lists elements in the HashSet's iteration
        // order, and null fields print as the text null.
        return "PulsarTlsProperties(trustCertsFilePath=" + this.getTrustCertsFilePath() + ", ciphers=" + this.getCiphers() + ", protocols=" + this.getProtocols() + ", trustStorePassword=" + this.getTrustStorePassword() + ", trustStorePath=" + this.getTrustStorePath() + ", trustStoreType=" + this.getTrustStoreType() + ", tlsUseKeyStore=" + this.isTlsUseKeyStore() + ", allowInsecureConnection=" + this.isAllowInsecureConnection() + ", enableHostnameVerification=" + this.isEnableHostnameVerification() + ", authCertFilePath=" + this.getAuthCertFilePath() + ", authKeyFilePath=" + this.getAuthKeyFilePath() + ")";
    }

    /**
     * Every path and store setting defaults to null, meaning not configured, so a reader must
     * check for null before using it.
     */
    private String trustCertsFilePath = null;
    /**
     * Both sets start as empty mutable HashSets rather than null, so callers can add to them
     * directly until a setter swaps in another reference.
     */
    private Set<String> ciphers = new HashSet<>();
    private Set<String> protocols = new HashSet<>();
    private String trustStorePassword = null;
    private String trustStorePath = null;
    private String trustStoreType = null;
    /**
     * All three switches default to false, and being primitives they can never be null.
     */
    private boolean tlsUseKeyStore = false;
    private boolean allowInsecureConnection = false;
    private boolean enableHostnameVerification = false;
    private String authCertFilePath = null;
    private String authKeyFilePath = null;
}

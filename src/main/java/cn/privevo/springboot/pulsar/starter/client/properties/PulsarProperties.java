/*
 * Holds the connection, thread, timeout, backoff, naming and authentication settings bound from
 * configuration keys under the pulsar prefix, with field initializers supplying the value for any
 * key left unset. Spring creates it as a bean, binds matching keys through the setters, and
 * field-injects the consumer, TLS and OAuth2 property beans into the three nested fields. equals,
 * hashCode and toString each read all nineteen fields through the getters, and equals and hashCode
 * call into the nested objects' own equals and hashCode, so two instances match only when their
 * nested settings match as well.
 */
package cn.privevo.springboot.pulsar.starter.client.properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "pulsar")
public class PulsarProperties {

    /**
     * Getters are the only path equals, hashCode and toString use to read state, so a subclass
     * that overrides a getter changes what those three methods compare, hash and print.
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Thread counts and intervals are boxed Integer values, so unlike the boolean settings they
     * can be null if a caller passes null to the setter, and consumers of this getter must allow
     * for that.
     */
    public Integer getIoThreads() {
        return ioThreads;
    }

    public Integer getListenerThreads() {
        return listenerThreads;
    }

    public boolean isEnableTcpNoDelay() {
        return enableTcpNoDelay;
    }

    public Integer getKeepAliveIntervalSec() {
        return keepAliveIntervalSec;
    }

    public Integer getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    public Integer getOperationTimeoutSec() {
        return operationTimeoutSec;
    }

    public Integer getStartingBackoffIntervalMs() {
        return startingBackoffIntervalMs;
    }

    public Integer getMaxBackoffIntervalSec() {
        return maxBackoffIntervalSec;
    }

    public String getConsumerNameDelimiter() {
        return consumerNameDelimiter;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getTenant() {
        return tenant;
    }

    public String getTokenAuthValue() {
        return tokenAuthValue;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isAllowInterceptor() {
        return allowInterceptor;
    }

    public String getListenerName() {
        return listenerName;
    }

    public PulsarConsumerProperties getConsumer() {
        return consumer;
    }

    public PulsarTlsProperties getTls() {
        return tls;
    }

    public PulsarOauth2Properties getOauth2() {
        return oauth2;
    }

    /**
     * The binder calls a setter only when its key is present, for example pulsar.service-url
     * reaching setServiceUrl through relaxed naming, so an absent key leaves the field
     * initializer's value in place.
     */
    public void setServiceUrl(final String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public void setIoThreads(final Integer ioThreads) {
        this.ioThreads = ioThreads;
    }

    public void setListenerThreads(final Integer listenerThreads) {
        this.listenerThreads = listenerThreads;
    }

    /**
     * Primitive boolean parameters mean these three flags can never hold null, which is why equals
     * compares them with != and hashCode maps them straight to 79 or 97.
     */
    public void setEnableTcpNoDelay(final boolean enableTcpNoDelay) {
        this.enableTcpNoDelay = enableTcpNoDelay;
    }

    public void setKeepAliveIntervalSec(final Integer keepAliveIntervalSec) {
        this.keepAliveIntervalSec = keepAliveIntervalSec;
    }

    public void setConnectionTimeoutSec(final Integer connectionTimeoutSec) {
        this.connectionTimeoutSec = connectionTimeoutSec;
    }

    public void setOperationTimeoutSec(final Integer operationTimeoutSec) {
        this.operationTimeoutSec = operationTimeoutSec;
    }

    public void setStartingBackoffIntervalMs(final Integer startingBackoffIntervalMs) {
        this.startingBackoffIntervalMs = startingBackoffIntervalMs;
    }

    public void setMaxBackoffIntervalSec(final Integer maxBackoffIntervalSec) {
        this.maxBackoffIntervalSec = maxBackoffIntervalSec;
    }

    public void setConsumerNameDelimiter(final String consumerNameDelimiter) {
        this.consumerNameDelimiter = consumerNameDelimiter;
    }

    public void setNamespace(final String namespace) {
        this.namespace = namespace;
    }

    public void setTenant(final String tenant) {
        this.tenant = tenant;
    }

    public void setTokenAuthValue(final String tokenAuthValue) {
        this.tokenAuthValue = tokenAuthValue;
    }

    public void setAutoStart(final boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAllowInterceptor(final boolean allowInterceptor) {
        this.allowInterceptor = allowInterceptor;
    }

    public void setListenerName(final String listenerName) {
        this.listenerName = listenerName;
    }

    /**
     * Calling any of the three nested setters replaces the field-injected bean reference, so this
     * instance then no longer shares state with the bean other classes receive.
     */
    public void setConsumer(final PulsarConsumerProperties consumer) {
        this.consumer = consumer;
    }

    public void setTls(final PulsarTlsProperties tls) {
        this.tls = tls;
    }

    public void setOauth2(final PulsarOauth2Properties oauth2) {
        this.oauth2 = oauth2;
    }

    /**
     * Compares every setting, checking the three booleans first, then the boxed numbers, strings
     * and nested objects; the first mismatch returns false immediately.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PulsarProperties)) {
            return false;
        }
        PulsarProperties other = (PulsarProperties)o;
        // Asking the other object whether it accepts this one keeps equality symmetric: a subclass
        // that overrides canEqual to require its own type makes both a.equals(b) and b.equals(a)
        // return false when exactly one side is that subclass.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.isEnableTcpNoDelay() != other.isEnableTcpNoDelay()) {
            return false;
        }
        if (this.isAutoStart() != other.isAutoStart()) {
            return false;
        }
        if (this.isAllowInterceptor() != other.isAllowInterceptor()) {
            return false;
        }
        // Each labeled block treats two nulls as equal and otherwise delegates to equals on this
        // side's value; a match breaks out to the next check, and falling through to the return
        // means a mismatch, so ioThreads of 10 against null returns false.
        ioThreadsCheck: {
            Object this$ioThreads = this.getIoThreads();
            Object other$ioThreads = other.getIoThreads();
            if (this$ioThreads == null) {
                if (other$ioThreads == null) {
                    break ioThreadsCheck;
                }
            }
            else if (this$ioThreads.equals(other$ioThreads)) {
                break ioThreadsCheck;
            }
            return false;
        }
        listenerThreadsCheck: {
            Object this$listenerThreads = this.getListenerThreads();
            Object other$listenerThreads = other.getListenerThreads();
            if (this$listenerThreads == null) {
                if (other$listenerThreads == null) {
                    break listenerThreadsCheck;
                }
            }
            else if (this$listenerThreads.equals(other$listenerThreads)) {
                break listenerThreadsCheck;
            }
            return false;
        }
        keepAliveIntervalSecCheck: {
            Object this$keepAliveIntervalSec = this.getKeepAliveIntervalSec();
            Object other$keepAliveIntervalSec = other.getKeepAliveIntervalSec();
            if (this$keepAliveIntervalSec == null) {
                if (other$keepAliveIntervalSec == null) {
                    break keepAliveIntervalSecCheck;
                }
            }
            else if (this$keepAliveIntervalSec.equals(other$keepAliveIntervalSec)) {
                break keepAliveIntervalSecCheck;
            }
            return false;
        }
        connectionTimeoutSecCheck: {
            Object this$connectionTimeoutSec = this.getConnectionTimeoutSec();
            Object other$connectionTimeoutSec = other.getConnectionTimeoutSec();
            if (this$connectionTimeoutSec == null) {
                if (other$connectionTimeoutSec == null) {
                    break connectionTimeoutSecCheck;
                }
            }
            else if (this$connectionTimeoutSec.equals(other$connectionTimeoutSec)) {
                break connectionTimeoutSecCheck;
            }
            return false;
        }
        operationTimeoutSecCheck: {
            Object this$operationTimeoutSec = this.getOperationTimeoutSec();
            Object other$operationTimeoutSec = other.getOperationTimeoutSec();
            if (this$operationTimeoutSec == null) {
                if (other$operationTimeoutSec == null) {
                    break operationTimeoutSecCheck;
                }
            }
            else if (this$operationTimeoutSec.equals(other$operationTimeoutSec)) {
                break operationTimeoutSecCheck;
            }
            return false;
        }
        startingBackoffIntervalMsCheck: {
            Object this$startingBackoffIntervalMs = this.getStartingBackoffIntervalMs();
            Object other$startingBackoffIntervalMs = other.getStartingBackoffIntervalMs();
            if (this$startingBackoffIntervalMs == null) {
                if (other$startingBackoffIntervalMs == null) {
                    break startingBackoffIntervalMsCheck;
                }
            }
            else if (this$startingBackoffIntervalMs.equals(other$startingBackoffIntervalMs)) {
                break startingBackoffIntervalMsCheck;
            }
            return false;
        }
        maxBackoffIntervalSecCheck: {
            Object this$maxBackoffIntervalSec = this.getMaxBackoffIntervalSec();
            Object other$maxBackoffIntervalSec = other.getMaxBackoffIntervalSec();
            if (this$maxBackoffIntervalSec == null) {
                if (other$maxBackoffIntervalSec == null) {
                    break maxBackoffIntervalSecCheck;
                }
            }
            else if (this$maxBackoffIntervalSec.equals(other$maxBackoffIntervalSec)) {
                break maxBackoffIntervalSecCheck;
            }
            return false;
        }
        // Same null-safe rule as the labeled blocks, written with the test inverted: both null
        // passes, exactly one null fails, otherwise String.equals decides.
        Object this$serviceUrl = this.getServiceUrl();
        Object other$serviceUrl = other.getServiceUrl();
        if (this$serviceUrl == null) {
            if (other$serviceUrl != null) {
                return false;
            }
        }
        else if (!this$serviceUrl.equals(other$serviceUrl)) {
            return false;
        }
        consumerNameDelimiterCheck: {
            Object this$consumerNameDelimiter = this.getConsumerNameDelimiter();
            Object other$consumerNameDelimiter = other.getConsumerNameDelimiter();
            if (this$consumerNameDelimiter == null) {
                if (other$consumerNameDelimiter == null) {
                    break consumerNameDelimiterCheck;
                }
            }
            else if (this$consumerNameDelimiter.equals(other$consumerNameDelimiter)) {
                break consumerNameDelimiterCheck;
            }
            return false;
        }
        namespaceCheck: {
            Object this$namespace = this.getNamespace();
            Object other$namespace = other.getNamespace();
            if (this$namespace == null) {
                if (other$namespace == null) {
                    break namespaceCheck;
                }
            }
            else if (this$namespace.equals(other$namespace)) {
                break namespaceCheck;
            }
            return false;
        }
        Object this$tenant = this.getTenant();
        Object other$tenant = other.getTenant();
        if (this$tenant == null) {
            if (other$tenant != null) {
                return false;
            }
        }
        else if (!this$tenant.equals(other$tenant)) {
            return false;
        }
        Object this$tokenAuthValue = this.getTokenAuthValue();
        Object other$tokenAuthValue = other.getTokenAuthValue();
        if (this$tokenAuthValue == null) {
            if (other$tokenAuthValue != null) {
                return false;
            }
        }
        else if (!this$tokenAuthValue.equals(other$tokenAuthValue)) {
            return false;
        }
        listenerNameCheck: {
            Object this$listenerName = this.getListenerName();
            Object other$listenerName = other.getListenerName();
            if (this$listenerName == null) {
                if (other$listenerName == null) {
                    break listenerNameCheck;
                }
            }
            else if (this$listenerName.equals(other$listenerName)) {
                break listenerNameCheck;
            }
            return false;
        }
        // The nested property objects are compared through their own equals, so the result depends
        // on how those classes define equality; two injected references to one shared bean compare
        // equal as long as that equals is reflexive.
        Object this$consumer = this.getConsumer();
        Object other$consumer = other.getConsumer();
        if (this$consumer == null) {
            if (other$consumer != null) {
                return false;
            }
        }
        else if (!this$consumer.equals(other$consumer)) {
            return false;
        }
        Object this$tls = this.getTls();
        Object other$tls = other.getTls();
        if (this$tls == null) {
            if (other$tls != null) {
                return false;
            }
        }
        else if (!this$tls.equals(other$tls)) {
            return false;
        }
        Object this$oauth2 = this.getOauth2();
        Object other$oauth2 = other.getOauth2();
        if (this$oauth2 == null) {
            if (other$oauth2 != null) {
                return false;
            }
        }
        else if (!this$oauth2.equals(other$oauth2)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true for this type and every subclass; a subclass adding fields is expected to
     * override this so equals rejects plain instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof PulsarProperties;
    }

    /**
     * Folds every field into a running result by multiplying by 59 and adding the field's
     * contribution, reading fields in the same set equals compares, so equal instances produce
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        // Booleans add 79 when true and 97 when false; with the defaults the three flags give
        // 1*59+97 = 156, then 156*59+79 = 9283, then 9283*59+97 = 547794.
        result = result * PRIME + (this.isEnableTcpNoDelay() ? 79 : 97);
        result = result * PRIME + (this.isAutoStart() ? 79 : 97);
        result = result * PRIME + (this.isAllowInterceptor() ? 79 : 97);
        Object $ioThreads = this.getIoThreads();
        // A null field contributes 43 instead of calling hashCode, so null and non-null values of
        // one field generally hash differently without risking a NullPointerException.
        result = result * PRIME + ($ioThreads == null ? 43 : $ioThreads.hashCode());
        Object $listenerThreads = this.getListenerThreads();
        result = result * PRIME + ($listenerThreads == null ? 43 : $listenerThreads.hashCode());
        Object $keepAliveIntervalSec = this.getKeepAliveIntervalSec();
        result = result * PRIME + ($keepAliveIntervalSec == null ? 43 : $keepAliveIntervalSec.hashCode());
        Object $connectionTimeoutSec = this.getConnectionTimeoutSec();
        result = result * PRIME + ($connectionTimeoutSec == null ? 43 : $connectionTimeoutSec.hashCode());
        Object $operationTimeoutSec = this.getOperationTimeoutSec();
        result = result * PRIME + ($operationTimeoutSec == null ? 43 : $operationTimeoutSec.hashCode());
        Object $startingBackoffIntervalMs = this.getStartingBackoffIntervalMs();
        result = result * PRIME + ($startingBackoffIntervalMs == null ? 43 : $startingBackoffIntervalMs.hashCode());
        Object $maxBackoffIntervalSec = this.getMaxBackoffIntervalSec();
        result = result * PRIME + ($maxBackoffIntervalSec == null ? 43 : $maxBackoffIntervalSec.hashCode());
        Object $serviceUrl = this.getServiceUrl();
        result = result * PRIME + ($serviceUrl == null ? 43 : $serviceUrl.hashCode());
        Object $consumerNameDelimiter = this.getConsumerNameDelimiter();
        result = result * PRIME + ($consumerNameDelimiter == null ? 43 : $consumerNameDelimiter.hashCode());
        Object $namespace = this.getNamespace();
        result = result * PRIME + ($namespace == null ? 43 : $namespace.hashCode());
        Object $tenant = this.getTenant();
        result = result * PRIME + ($tenant == null ? 43 : $tenant.hashCode());
        Object $tokenAuthValue = this.getTokenAuthValue();
        result = result * PRIME + ($tokenAuthValue == null ? 43 : $tokenAuthValue.hashCode());
        Object $listenerName = this.getListenerName();
        result = result * PRIME + ($listenerName == null ? 43 : $listenerName.hashCode());
        // The nested beans are hashed through their own hashCode, so changing a setting inside the
        // injected consumer, TLS or OAuth2 object changes this hash too, and an instance stored in
        // a hash-based collection should not be mutated afterwards.
        Object $consumer = this.getConsumer();
        result = result * PRIME + ($consumer == null ? 43 : $consumer.hashCode());
        Object $tls = this.getTls();
        result = result * PRIME + ($tls == null ? 43 : $tls.hashCode());
        Object $oauth2 = this.getOauth2();
        result = result * PRIME + ($oauth2 == null ? 43 : $oauth2.hashCode());
        // Repeated multiplication exceeds the int range after a few fields and wraps silently
        // under Java's two's-complement arithmetic, which is harmless for hashing.
        return result;
    }

    @Override
    public String toString() {
        // Nested objects are printed via their own toString, and any null field appears as the
        // text null through string concatenation.
        return "PulsarProperties(serviceUrl=" + this.getServiceUrl() + ", ioThreads=" + this.getIoThreads() + ", listenerThreads=" + this.getListenerThreads() + ", enableTcpNoDelay=" + this.isEnableTcpNoDelay() + ", keepAliveIntervalSec=" + this.getKeepAliveIntervalSec() + ", connectionTimeoutSec=" + this.getConnectionTimeoutSec() + ", operationTimeoutSec=" + this.getOperationTimeoutSec() + ", startingBackoffIntervalMs=" + this.getStartingBackoffIntervalMs() + ", maxBackoffIntervalSec=" + this.getMaxBackoffIntervalSec() + ", consumerNameDelimiter=" + this.getConsumerNameDelimiter() + ", namespace=" + this.getNamespace() + ", tenant=" + this.getTenant() + ", tokenAuthValue=" + this.getTokenAuthValue() + ", autoStart=" + this.isAutoStart() + ", allowInterceptor=" + this.isAllowInterceptor() + ", listenerName=" + this.getListenerName() + ", consumer=" + this.getConsumer() + ", tls=" + this.getTls() + ", oauth2=" + this.getOauth2() + ")";
    }

    /**
     * These initializers are the defaults seen when configuration supplies no key: a local service
     * URL, ten IO and listener threads, tenant public and namespace default.
     */
    private String serviceUrl = "pulsar://localhost:6650";
    private Integer ioThreads = 10;
    private Integer listenerThreads = 10;
    private boolean enableTcpNoDelay = false;
    private Integer keepAliveIntervalSec = 20;
    private Integer connectionTimeoutSec = 10;
    private Integer operationTimeoutSec = 15;
    private Integer startingBackoffIntervalMs = 100;
    private Integer maxBackoffIntervalSec = 10;
    private String consumerNameDelimiter = "";
    private String namespace = "default";
    private String tenant = "public";
    /**
     * The settings initialized to null stay null unless configured, so code reading them must
     * treat null as not set.
     */
    private String tokenAuthValue = null;
    private boolean autoStart = true;
    private boolean allowInterceptor = false;
    private String listenerName = null;
    /**
     * Field injection happens after construction, so until Spring finishes wiring, these three
     * references are null; equals, hashCode and toString still work then because each nested field
     * is checked for null.
     */
    @Autowired
    private PulsarConsumerProperties consumer;
    @Autowired
    private PulsarTlsProperties tls;
    @Autowired
    private PulsarOauth2Properties oauth2;
}

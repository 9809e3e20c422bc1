/*
 * Integration test that boots the starter's auto-configuration against a broker on the local
 * machine and drives the annotated methods of Handlers end to end. Producer methods are checked by
 * subscribing a plain client consumer and then calling the proxied method. Consumer methods are
 * checked by publishing with the raw client and waiting on what the handler pushes into static
 * queues or the failure sink. It also inspects PulsarClientInitial's static registries and
 * PulsarUrlGenerator's topic rules.
 */
package cn.privevo.springboot.pulsar.starter.client.config;

import static org.assertj.core.api.Assertions.assertThat;

import cn.privevo.springboot.pulsar.starter.client.PulsarProducerTemplate;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarConsumer;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.domain.PulsarUrlGenerator;
import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;
import cn.privevo.springboot.pulsar.starter.client.interceptors.DefaultProducerInterceptor;
import cn.privevo.springboot.pulsar.starter.client.message.FailedMessage;
import cn.privevo.springboot.pulsar.starter.client.message.PulsarMessage;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.pulsar.client.api.Consumer;
import org.apache.pulsar.client.api.Message;
import org.apache.pulsar.client.api.MessageId;
import org.apache.pulsar.client.api.Producer;
import org.apache.pulsar.client.api.PulsarClient;
import org.apache.pulsar.client.api.Schema;
import org.apache.pulsar.client.api.SubscriptionType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Lazy;

/**
 * Runs the starter through its auto-configuration against the broker started by stubs/pulsar-standalone/pulsar.sh.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(classes = PulsarStarterTest.App.class, properties = {
        "pulsar.service-url=pulsar://127.0.0.1:6650",
        "pulsar.allow-interceptor=true",
        "pulsar.consumer.ack-timeout-ms=30000",
        "logging.level.org.apache.pulsar=WARN",
        "test.sync-topic=produce-sync"})
class PulsarStarterTest {

    // Auto-configuration brings in the starter and Handlers is imported as an eager bean, while
    // LateHandlers is lazy and is created only on first lookup, after startup.
    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(Handlers.class)
    static class App {
        @Bean
        @Lazy
        LateHandlers lateHandlers() {
            return new LateHandlers();
        }
    }

    public static class LateHandlers {
        /**
         * This producer can only be registered once the lazy bean exists, which
         * beanCreatedAfterStartRegistersItsProducer triggers.
         */
        @PulsarProducer(topic = "produce-late", serialization = Serialization.STRING)
        public String late(String text) {
            return text;
        }
    }

    // Counts each beforeSend call in a static counter that is never reset, so exactly one send
    // through it is expected across the test run.
    public static class CountingInterceptor extends DefaultProducerInterceptor<Object> {
        static final AtomicInteger SENT = new AtomicInteger();

        @Override
        public Message beforeSend(Producer producer, Message message) {
            SENT.incrementAndGet();
            return message;
        }
    }

    // JSON payload. The no-args constructor and setters allow deserialisation, and equals from
    // @Data lets tests compare received values.
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Greeting {
        private String text;
        private int count;
    }

    public static class Handlers {
        /**
         * Handlers push what they receive into these static queues, so tests can wait with a poll
         * timeout. Each PLAIN entry holds consumer, payload and message id in that order.
         */
        static final BlockingQueue<Object[]> PLAIN = new LinkedBlockingQueue<>();
        static final BlockingQueue<PulsarMessage<Greeting>> WRAPPED = new LinkedBlockingQueue<>();

        /**
         * The topic is a property placeholder, so registration must resolve it to produce-sync,
         * which the registry key check confirms.
         */
        @PulsarProducer(topic = "${test.sync-topic}", serialization = Serialization.STRING)
        public String produceSync(String text) {
            return text;
        }

        /**
         * async true sends without waiting for the broker, so the test relies on the subscriber's
         * receive timeout instead.
         */
        @PulsarProducer(topic = "produce-async", serialization = Serialization.STRING, async = true)
        public String produceAsync(String text) {
            return text;
        }

        /**
         * No serialization is given, so the default applies; the test reads the raw bytes and
         * expects the text 5.
         */
        @PulsarProducer(topic = "produce-primitive", interceptorClass = CountingInterceptor.class)
        public int count(int count) {
            return count;
        }

        /**
         * With no topic, the registry key is the method name greeting, which the template test
         * sends to.
         */
        @PulsarProducer
        public Greeting greeting(Greeting greeting) {
            return greeting;
        }

        @PulsarConsumer(topic = "consume-plain", serialization = Serialization.STRING)
        public void onPlain(Consumer<String> consumer, String payload, MessageId messageId) {
            PLAIN.add(new Object[]{consumer, payload, messageId});
        }

        /**
         * clazz is required because the body type sits inside PulsarMessage. The explicit names
         * bypass the generated prefixes.
         */
        @PulsarConsumer(topic = "consume-wrapped", clazz = Greeting.class,
                consumerName = "given-consumer", subscriptionName = "given-subscription")
        public void onWrapped(PulsarMessage<Greeting> message) {
            WRAPPED.add(message);
        }

        /**
         * A Shared subscription with maxRedeliverCount 1 gets a dead-letter policy. Every delivery
         * throws, and the failure test expects that to reach the sink.
         */
        @PulsarConsumer(topic = "consume-failing", serialization = Serialization.STRING,
                subscriptionType = SubscriptionType.Shared, maxRedeliverCount = 1)
        public void onFailing(String payload) {
            throw new IllegalStateException("failed: " + payload);
        }
    }

    // Beans injected from the test context; the template is the raw-typed bean viewed with a
    // Greeting payload.
    @Resource
    private ApplicationContext context;
    @Resource
    private PulsarClient pulsarClient;
    @Resource
    private Handlers handlers;
    @Resource
    private PulsarProducerTemplate<Greeting> pulsarProducerTemplate;
    @Resource
    private PulsarUrlGenerator pulsarUrlGenerator;
    @Resource
    private PulsarClientInitialConfiguration pulsarClientInitialConfiguration;

    // Each test subscription is created before anything is sent, because a client consumer starts
    // at the latest position by default and would miss earlier messages.
    private <T> Consumer<T> subscribe(Schema<T> schema, String topic) throws Exception {
        return pulsarClient.newConsumer(schema).topic(topic).subscriptionName("test-" + topic).subscribe();
    }

    @Test
    void startsAndLogsRegisteredProducersAndConsumers(CapturedOutput output) {
        // The producer registry is keyed by the resolved short topic, and the consumer registry by
        // class name plus method name.
        assertThat(PulsarClientInitial.PRODUCERS).containsKeys("produce-sync", "produce-async", "greeting");
        assertThat(PulsarClientInitial.CONSUMERS).containsKey(Handlers.class.getName() + ".onPlain");
        // Handlers declares three consumer methods, so three consumers are collected.
        assertThat(PulsarClientInitial.COLLECT_CONSUMERS).hasSize(3);
        // Registration logs each handler as its class name followed by the method name.
        assertThat(output.getAll())
                .contains("注册消息生产者", "handler: " + Handlers.class.getName() + ".produceSync")
                .contains("注册消息消费者", "handler: " + Handlers.class.getName() + ".onPlain");
    }

    @Test
    void producerMethodSendsItsReturnValueSyncAndAsync() throws Exception {
        try (Consumer<String> sync = subscribe(Schema.STRING, "produce-sync");
             Consumer<String> async = subscribe(Schema.STRING, "produce-async")) {
            // The proxied methods still return their value; publishing happens as a side effect of
            // the call.
            assertThat(handlers.produceSync("hello sync")).isEqualTo("hello sync");
            assertThat(handlers.produceAsync("hello async")).isEqualTo("hello async");
            assertThat(sync.receive(10, TimeUnit.SECONDS).getValue()).isEqualTo("hello sync");
            assertThat(async.receive(10, TimeUnit.SECONDS).getValue()).isEqualTo("hello async");
        }
    }

    @Test
    void primitiveProducerSendsThroughItsInterceptor() throws Exception {
        try (Consumer<byte[]> consumer = subscribe(Schema.BYTES, "produce-primitive")) {
            assertThat(handlers.count(5)).isEqualTo(5);
            // The int 5 is serialised as the text 5, so decoding the raw bytes gives that string.
            assertThat(new String(consumer.receive(10, TimeUnit.SECONDS).getData())).isEqualTo("5");
            // Exactly one beforeSend call confirms that the annotation's interceptor class was
            // installed on this producer.
            assertThat(CountingInterceptor.SENT).hasValue(1);
        }
    }

    @Test
    void beanCreatedAfterStartRegistersItsProducer() {
        // getBean creates the lazy bean only now, so the registry entry shows that producers are
        // registered for beans created after startup.
        assertThat(context.getBean(LateHandlers.class).late("late")).isEqualTo("late");
        assertThat(PulsarClientInitial.PRODUCERS).containsKey("produce-late");
    }

    @Test
    void templateSendsToRegisteredTopic() throws Exception {
        try (Consumer<Greeting> consumer = subscribe(Schema.JSON(Greeting.class), "greeting")) {
            // Covers the template's three send paths: a blocking send, sendAsync with its future
            // awaited, and createMessage returning a builder that is sent explicitly.
            pulsarProducerTemplate.send("greeting", new Greeting("send", 1));
            pulsarProducerTemplate.sendAsync("greeting", new Greeting("sendAsync", 2)).get(10, TimeUnit.SECONDS);
            pulsarProducerTemplate.createMessage("greeting", new Greeting("createMessage", 3)).send();
            // Messages must arrive in send order, which holds because each send completes before
            // the next one starts.
            for (Greeting expected : new Greeting[]{new Greeting("send", 1), new Greeting("sendAsync", 2), new Greeting("createMessage", 3)}) {
                assertThat(consumer.receive(10, TimeUnit.SECONDS).getValue()).isEqualTo(expected);
            }
        }
    }

    @Test
    void topicUrlRules() {
        // The test defaults are tenant public, namespace default and persistence persistent.
        assertThat(pulsarUrlGenerator.buildTopicUrl("orders")).isEqualTo("persistent://public/default/orders");
        assertThat(pulsarUrlGenerator.buildTopicUrl("orders", "shop")).isEqualTo("persistent://public/shop/orders");
        // A blank namespace falls back just like null.
        assertThat(pulsarUrlGenerator.buildTopicUrl("orders", "")).isEqualTo("persistent://public/default/orders");
        // A qualified topic is returned unchanged, and the namespace argument is ignored.
        assertThat(pulsarUrlGenerator.buildTopicUrl("persistent://t/n/orders", "shop")).isEqualTo("persistent://t/n/orders");
    }

    @Test
    void handlerGetsPayloadConsumerAndMessageId() throws Exception {
        try (Producer<String> producer = pulsarClient.newProducer(Schema.STRING).topic("consume-plain").create()) {
            final MessageId sent = producer.send("plain");
            // poll returns null on timeout, hence the explicit not-null check.
            final Object[] received = Handlers.PLAIN.poll(10, TimeUnit.SECONDS);
            assertThat(received).isNotNull();
            assertThat(((Consumer<?>) received[0]).getTopic()).isEqualTo("persistent://public/default/consume-plain");
            assertThat(received[1]).isEqualTo("plain");
            // The MessageId passed to the handler equals the one the producer got back.
            assertThat(received[2]).isEqualTo(sent);
        }
    }

    @Test
    void wrappedHandlerGetsPulsarMessage() throws Exception {
        try (Producer<Greeting> producer = pulsarClient.newProducer(Schema.JSON(Greeting.class)).topic("consume-wrapped").create()) {
            // Key and property are set so the wrapper's metadata can be checked, not only the
            // value.
            producer.newMessage().key("k1").property("p", "v").value(new Greeting("wrapped", 7)).send();
            final PulsarMessage<Greeting> received = Handlers.WRAPPED.poll(10, TimeUnit.SECONDS);
            assertThat(received).isNotNull();
            assertThat(received.getValue()).isEqualTo(new Greeting("wrapped", 7));
            assertThat(received.getKey()).isEqualTo("k1");
            assertThat(received.getProperties()).isEqualTo(Map.of("p", "v"));
        }
    }

    @Test
    void failingHandlerPushesFailedMessage() throws Exception {
        try (Producer<String> producer = pulsarClient.newProducer(Schema.STRING).topic("consume-failing").create()) {
            producer.send("boom");
            // blockFirst waits up to ten seconds for the first FailedMessage emitted by the sink.
            final FailedMessage failed = pulsarClientInitialConfiguration.SINK.asFlux().blockFirst(Duration.ofSeconds(10));
            // The handler's exception may arrive wrapped, so only its root cause message is
            // compared.
            assertThat(failed.getException()).hasRootCauseMessage("failed: boom");
            assertThat(((Message<?>) failed.getMessage()).getValue()).isEqualTo("boom");
            assertThat(failed.getConsumer().getTopic()).isEqualTo("persistent://public/default/consume-failing");
        }
    }

    @Test
    void consumerNamesAreGeneratedOrGiven() {
        // Expected base name is class plus .onPlain; under the defaults the prefixes are CONSUMER
        // and SUBSCRIPTION, joined with a dot.
        final String generated = Handlers.class.getName() + ".onPlain";
        // anySatisfy avoids relying on the order in which consumers were collected.
        assertThat(PulsarClientInitial.COLLECT_CONSUMERS)
                .anySatisfy(consumer -> {
                    assertThat(consumer.getConsumerName()).isEqualTo("CONSUMER." + generated);
                    assertThat(consumer.getSubscription()).isEqualTo("SUBSCRIPTION." + generated);
                })
                .anySatisfy(consumer -> {
                    assertThat(consumer.getConsumerName()).isEqualTo("given-consumer");
                    assertThat(consumer.getSubscription()).isEqualTo("given-subscription");
                });
    }
}

/*
 * Both methods use the topic greetings with string serialization. send logs its text and returns
 * it, and the producer annotation publishes that return value. receive logs each text handed to
 * it.
 */
package cn.privevo.example;

import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarConsumer;
import cn.privevo.springboot.pulsar.starter.client.annotations.PulsarProducer;
import cn.privevo.springboot.pulsar.starter.client.enums.Serialization;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Greeter {
    private static final Logger log = LoggerFactory.getLogger(Greeter.class);

    @PulsarProducer(topic = "greetings", serialization = Serialization.STRING)
    public String send(String text) {
        log.info("sending: {}", text);
        // The return value is what gets published, so returning something other than text would
        // change the message.
        return text;
    }

    @PulsarConsumer(topic = "greetings", serialization = Serialization.STRING)
    public void receive(String text) {
        log.info("received: {}", text);
    }
}

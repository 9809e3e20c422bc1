package cn.privevo.example;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Sends each command-line argument through Greeter's producer method; Greeter's handler logs what arrives.
 */
@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {
    private final Greeter greeter;

    public ExampleApplication(Greeter greeter) {
        this.greeter = greeter;
    }

    /**
     * The main thread joins itself and so never finishes; the process keeps receiving after run
     * returns, until it is stopped from outside.
     */
    public static void main(String[] args) throws InterruptedException {
        SpringApplication.run(ExampleApplication.class, args);
        // stays up, receiving, until stopped
        Thread.currentThread().join();
    }

    @Override
    public void run(String... args) {
        for (String arg : args) {
            // Each argument is sent on its own; no arguments means nothing is sent.
            greeter.send(arg);
        }
    }
}

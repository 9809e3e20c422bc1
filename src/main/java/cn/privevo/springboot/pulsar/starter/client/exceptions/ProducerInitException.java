/*
 * Unchecked exception carrying a message and the underlying cause, so checked failures can
 * propagate without throws clauses.
 */
package cn.privevo.springboot.pulsar.starter.client.exceptions;

/**
 * @description : 自定义异常
 */
public class ProducerInitException extends RuntimeException {
    public ProducerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}

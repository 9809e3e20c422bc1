/*
 * Unchecked exception that carries a message together with the underlying cause.
 */
package cn.privevo.springboot.pulsar.starter.client.exceptions;

/**
 * @description : 自定义异常
 */
public class ConsumerInitException extends RuntimeException {
    public ConsumerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}

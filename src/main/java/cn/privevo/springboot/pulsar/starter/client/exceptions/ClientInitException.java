/*
 * Unchecked exception that carries a message and the underlying cause of a failed client
 * construction.
 */
package cn.privevo.springboot.pulsar.starter.client.exceptions;

/**
 * @description : 自定义异常
 */
public class ClientInitException extends RuntimeException {
    public ClientInitException(String message, Throwable cause) {
        super(message, cause);
    }
}

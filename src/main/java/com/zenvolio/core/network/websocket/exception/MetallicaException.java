package com.zenvolio.core.network.websocket.exception;

/**
 * A request that could not be sent on a Metallica socket.
 */
public class MetallicaException extends Exception {

    public MetallicaException(String message) {
        super(message);
    }

}

/*
 * Receives what SocketConnection reads from the device.
 */
package com.evnotro.socketassistant.connection;

/**
 * Gets each chunk read from the client as one char per byte, or null when the client's
 * connection has closed. Called on the connection's background thread.
 */
public interface MessageListener {

    void onMessage(String message);

}

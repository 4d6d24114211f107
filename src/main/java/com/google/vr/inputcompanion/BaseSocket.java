package com.google.vr.inputcompanion;

/**
 * Base class for a communication socket over which client connections can be received.
 */
public abstract class BaseSocket {
  /**
   * Listener for when a connection occurs.
   */
  public interface ClientConnectionCallback {
    /** A client has connected. */
    void onConnect(ClientConnection clientConnection);

    /** This socket has stopped listening for clients. */
    void onClientStopped();
  }

  /**
   * Stop listening for clients.
   */
  public abstract void stop();
}

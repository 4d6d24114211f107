package com.google.vr.inputcompanion.components;

/**
 * A source of input that is sent to the client while it runs.
 */
public interface InputComponent {
  /** Starts sending input. */
  void start();

  /** Stops sending input. */
  void stop();
}

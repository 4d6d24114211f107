package com.google.vr.inputcompanion;

import android.view.View;

/**
 * Something that can be used as a source for key events.
 */
public interface KeyEventSource {
  /**
   * View will forward all on KeyListener key events to the given View.OnKeyListener.
   * @param keyListener A View.OnKeyListener that will be notified of key events that happen to this
   *                    View.
   */
  void setOnKeyListener(View.OnKeyListener keyListener);
}

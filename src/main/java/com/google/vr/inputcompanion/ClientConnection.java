package com.google.vr.inputcompanion;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.vr.gvr.io.proto.nano.Protos;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connected client: messages sent here go out over the client's socket.
 */
public class ClientConnection {
  private final OutputStream outputStream;

  /** Handler of the thread that writes to the client; sources of messages post there. */
  private final Handler writeHandler;

  ClientConnection(OutputStream outputStream) {
    this.outputStream = outputStream;
    HandlerThread writeThread = new HandlerThread("ClientConnection Write Thread");
    writeThread.start();
    writeHandler = new Handler(writeThread.getLooper());
  }

  /**
   * Takes over a connected bluetooth socket; it stays open for as long as messages are sent.
   */
  public static ClientConnection createFromBluetoothSocket(
      android.bluetooth.BluetoothSocket socket) throws IOException {
    return new ClientConnection(socket.getOutputStream());
  }

  public Handler getWriteHandler() {
    return writeHandler;
  }

  /**
   * Writes the message length-delimited: its size as a varint, then its bytes, as protobuf's
   * parseDelimitedFrom reads them.
   */
  public synchronized void sendMessage(Protos.PhoneEvent message) throws IOException {
    int size = message.getSerializedSize();
    byte[] buffer = new byte[CodedOutputByteBufferNano.computeRawVarint32Size(size) + size];
    CodedOutputByteBufferNano output = CodedOutputByteBufferNano.newInstance(buffer);
    output.writeRawVarint32(size);
    message.writeTo(output);
    outputStream.write(buffer);
    outputStream.flush();
  }
}

/*
 * Stand-in for the VR headset (a device that can't be had here). Runs in a JVM of its own on
 * 127.0.0.1: TCP 7003 answers the orders of OrderSender and AppTask ("OK"; an install order,
 * sign "app" with state 0, gets progress fractions and then "2"), TCP 8003 keeps the files
 * FileTask sends (writeUTF name, writeLong length, bytes; a directory sends only its name).
 * Usage: java -cp target/classes standin.HeadsetStandIn [folder]  (or -Dheadset.dir=folder).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class HeadsetStandIn {

    private static File dir;

    public static void main(String[] args) throws IOException {
        dir = new File(args.length > 0 && !args[0].startsWith("--") ? args[0] : System.getProperty("headset.dir", "target/headset-files"));
        dir.mkdirs();
        serve(7003, false);
        serve(8003, true);
        System.out.println("headset stand-in on 127.0.0.1:7003 and :8003, files in " + dir);
    }

    private static void serve(int port, final boolean files) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            while (true) {
                try {
                    final Socket s = server.accept();
                    new Thread(() -> handle(s, files)).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private static void handle(Socket s, boolean files) {
        try {
            if (files) {
                receiveFile(new DataInputStream(s.getInputStream()));
            } else {
                answer(s);
            }
        } catch (Exception e) {
            System.out.println("connection failed: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void answer(Socket s) throws Exception {
        String order = readOrder(s.getInputStream());
        System.out.println("order " + order);
        s.setTcpNoDelay(true);
        OutputStream out = s.getOutputStream();
        String o = order.replace(" ", "");
        if (o.contains("\"sign\":\"app\"") && o.contains("\"state\":0")) {
            // AppTask parses each read as one fraction, so the values go apart in time; an
            // install takes about two seconds, long enough to be seen and cancelled.
            for (String p : new String[]{"0.1", "0.2", "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "2"}) {
                out.write(p.getBytes("UTF-8"));
                out.flush();
                Thread.sleep(200);
            }
        } else {
            out.write("OK".getBytes("UTF-8"));
            out.flush();
        }
        // Close after the app does, so unread bytes (the order's newline) don't reset the reply.
        s.shutdownOutput();
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        while (in.read() != -1) {
        }
    }

    /** Reads one JSON order: up to its closing brace, or a line for anything else. */
    private static String readOrder(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int depth = 0, c;
        boolean str = false, esc = false;
        while ((c = in.read()) != -1 && !(c == '\n' && depth == 0)) {
            buf.write(c);
            if (esc) {
                esc = false;
            } else if (str) {
                esc = c == '\\';
                str = c != '"';
            } else if (c == '"') {
                str = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                break;
            }
        }
        return buf.toString("UTF-8");
    }

    private static void receiveFile(DataInputStream in) throws IOException {
        File f = new File(dir, new File(in.readUTF()).getName());
        long length;
        try {
            length = in.readLong();
        } catch (EOFException e) {
            f.mkdirs();
            System.out.println("folder " + f.getName());
            return;
        }
        byte[] buff = new byte[20480];
        long left = length;
        try (FileOutputStream out = new FileOutputStream(f)) {
            int len;
            while (left > 0 && (len = in.read(buff, 0, (int) Math.min(buff.length, left))) != -1) {
                out.write(buff, 0, len);
                left -= len;
            }
        }
        System.out.println("file " + f.getName() + " " + (length - left) + "/" + length + " bytes");
    }
}

package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts stand-ins (stubs/server) in JVMs of their own for the tests, in test mode, unless their
 * ports already answer; waits until they do, and stops them when the test JVM exits. Each one's
 * output (e.g. the SMS codes the passport stand-in "sends") goes to target/NAME.log. Call
 * {@code StandIns.start(StandIns.WEB)} in @BeforeClass.
 */
public final class StandIns {

    public static final String WEB = "standin.WebStandIn";
    public static final String HEADSET = "standin.HeadsetStandIn";

    private static final Map<String, int[]> PORTS = new HashMap<>();

    static {
        PORTS.put(WEB, new int[]{80, 443});
        PORTS.put(HEADSET, new int[]{7003, 8003});
    }

    private StandIns() {
    }

    public static synchronized void start(String... mainClasses) throws Exception {
        for (String mainClass : mainClasses) {
            if (answers(mainClass)) {
                continue;
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            String classPath = "target/classes" + File.pathSeparator + "target/standin-lib/*";
            final Process process = new ProcessBuilder(java, "-cp", classPath, mainClass, "--test")
                    .redirectErrorStream(true).redirectOutput(log(mainClass)).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (long end = System.currentTimeMillis() + 30000; !answers(mainClass); Thread.sleep(100)) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IllegalStateException(mainClass + " did not start: " + output(mainClass));
                }
            }
        }
    }

    /** What the stand-in has printed so far. */
    public static String output(String mainClass) throws IOException {
        return new String(Files.readAllBytes(log(mainClass).toPath()), StandardCharsets.UTF_8);
    }

    private static File log(String mainClass) {
        return new File("target", mainClass.substring(mainClass.lastIndexOf('.') + 1) + ".log");
    }

    private static boolean answers(String mainClass) {
        for (int port : PORTS.get(mainClass)) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }
}

/*
 * Runs the stub terminal as a child JVM in source-file mode and learns its port from the first
 * line the child prints. A daemon thread then discards all further output.
 */
package fr.garvivia.driver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.file.Path;

/**
 * Starts the payment terminal stand-in (stubs/terminal) as its own process on a free loopback
 * port, as a user does, pausing pauseMillis at each transaction step.
 */
public class TerminalStandIn implements AutoCloseable {

    private final Process process;
    private final int port;

    public TerminalStandIn(Path projectRoot, int pauseMillis) throws IOException {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // The arguments are "0" and the step pause in milliseconds.
        this.process = new ProcessBuilder(java, projectRoot.resolve("stubs/terminal/PaymentTerminal.java").toString(), "0", String.valueOf(pauseMillis))
                .redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
        String line = output.readLine();
        if (line == null || !line.contains("127.0.0.1:")) {
            throw new IOException("terminal stand-in did not start: " + line);
        }
        this.port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
        // Draining the pipe keeps the child from blocking once its output buffer fills.
        Thread drain = new Thread(() -> {
            try {
                output.transferTo(Writer.nullWriter());
            } catch (IOException ignore) {
            }
        });
        // A daemon thread does not keep the test JVM alive.
        drain.setDaemon(true);
        drain.start();
    }

    public String address() {
        return "127.0.0.1:" + this.port;
    }

    @Override
    public void close() throws InterruptedException {
        this.process.destroy();
        // Waiting makes sure the process is gone before the next test starts another one.
        this.process.waitFor();
    }
}

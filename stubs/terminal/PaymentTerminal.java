/*
 * Stand-in for the payment terminal (the POI device), which can't be had here. It serves the
 * driver's native stand-in (stubs/native) on 127.0.0.1 in plain lines: a keyword, then
 * space-separated URL-encoded fields, "~" standing for null.
 *
 * Run with the JDK alone: java stubs/terminal/PaymentTerminal.java PORT [PAUSE_MS]
 * PORT 0 takes a free port; PAUSE_MS (1000 by default) is the time spent at each step of a
 * transaction, during which an ABORT ends it NOK.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A terminal with its own identity and one test card, serving connections side by side.
 */
public class PaymentTerminal {

    private static final String SERIAL_NUMBER = "GV-POI-0421";
    private static final String MERCHANT_ID = "000123456789";
    private static final String TERMINAL_ID = "T0000421";
    private static final String MERCHANT_NAME = "Garvivia Test Shop";
    private static final String LOCATION = "Lyon";
    private static final String CARD_CAPTURE = "CHIP";
    private static final String CARD_PAN = "4970101234567894";
    private static final String CARD_PAN_SEQUENCE_NUMBER = "01";
    private static final String CARD_SCHEMA = "CB";
    private static final String CARD_APPLICATION_ID = "A0000000421010";
    private static final String[] NO_CARD = new String[8];
    private static final String[] END = {"END"};

    private static final AtomicInteger terminalTransactionId = new AtomicInteger(0);
    private static final AtomicInteger runningTransactions = new AtomicInteger(0);
    private static volatile String[] lastTransaction;
    private static long pauseMillis = 1000;

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("Usage: java PaymentTerminal.java PORT [PAUSE_MS]");
            System.exit(2);
        }
        if (args.length > 1) {
            pauseMillis = Long.parseLong(args[1]);
        }
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Payment terminal stand-in listening on 127.0.0.1:" + server.getLocalPort());
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> new Session(socket).serve()).start();
        }
    }

    /**
     * One ECR connection: a reader thread queues the lines, so that an ABORT is seen while a
     * transaction pauses.
     */
    private static class Session {
        private final Socket socket;
        private final BlockingQueue<String[]> inbox = new LinkedBlockingQueue<>();
        private String ecrId;

        Session(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (socket) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                Thread readerThread = new Thread(() -> {
                    try {
                        for (String line; (line = reader.readLine()) != null; ) {
                            inbox.add(decode(line));
                        }
                    } catch (IOException | IllegalArgumentException ignore) {
                    }
                    inbox.add(END);
                });
                readerThread.setDaemon(true);
                readerThread.start();
                for (String[] request = inbox.take(); request != END; request = inbox.take()) {
                    answer(request);
                }
            } catch (IOException | InterruptedException e) {
                System.out.println("Connection ended: " + e.getMessage());
            }
            System.out.println("ECR " + ecrId + " disconnected");
        }

        private void answer(String[] request) throws IOException, InterruptedException {
            switch (request[0]) {
                case "LOGIN":
                    ecrId = request[1];
                    System.out.println("ECR " + ecrId + " (" + request[5] + " " + request[6] + ", provider " + request[4] + ") connected");
                    send("LOGIN_OK");
                    break;
                case "STATUS":
                    send("STATUS", "OK", SERIAL_NUMBER, String.valueOf(runningTransactions.get()));
                    break;
                case "TRANSACTION":
                    runningTransactions.incrementAndGet();
                    try {
                        transaction(Arrays.copyOfRange(request, 1, 11));
                    } finally {
                        runningTransactions.decrementAndGet();
                    }
                    break;
                case "LAST":
                    String[] last = lastTransaction;
                    send(last == null ? new String[] {"LAST", "NOT_FOUND"} : concat(new String[] {"LAST", "FINISHED"}, last));
                    break;
                case "ACTIVATE":
                    System.out.println("Activated for merchant " + MERCHANT_ID);
                    send("ACTIVATED", "true", MERCHANT_ID, TERMINAL_ID, MERCHANT_NAME, LOCATION, SERIAL_NUMBER, null);
                    break;
                case "UPDATE":
                    System.out.println("Updated, serial number " + SERIAL_NUMBER);
                    send("UPDATED", "true", null);
                    break;
                default:
                    // A late ABORT or DUAL, after its transaction ended, is dropped.
                    System.out.println("Ignored outside a transaction: " + request[0]);
            }
        }

        /**
         * Params: type, mode, amount, tip, cashback, ECR transaction id, reference, currency,
         * cashier id, merchant option.
         */
        private void transaction(String[] params) throws IOException, InterruptedException {
            System.out.println(params[0] + " " + params[1] + " of " + params[2] + " from ECR " + ecrId);
            String[] card = NO_CARD;
            boolean aborted = step("WAITING_FOR_CARD");
            if (!aborted) {
                card = new String[] {CARD_CAPTURE, CARD_PAN, CARD_PAN_SEQUENCE_NUMBER, CARD_PAN.substring(0, 6), null, "false", CARD_SCHEMA, CARD_APPLICATION_ID};
                if (params[1].equals("DUAL")) {
                    send(concat(new String[] {"CARD"}, card));
                    String[] answer = next("DUAL");
                    aborted = !answer[0].equals("DUAL");
                    if (!aborted) {
                        params[2] = answer[1];
                        params[9] = answer[2];
                    }
                }
            }
            aborted = aborted || step("PIN_REQUIRED") || step("BANK_AUTHORIZATION");

            String terminalTransactionId = String.format("%08d", PaymentTerminal.terminalTransactionId.incrementAndGet());
            String authorizationCode = aborted ? null : String.format("%06d", Math.floorMod((terminalTransactionId + params[2] + CARD_PAN).hashCode(), 1000000));
            String[] result = concat(params, new String[] {terminalTransactionId}, card, new String[] {
                    aborted ? "NOK" : "OK",
                    aborted ? "17" : "00",
                    authorizationCode,
                    receipt("CASHIER RECEIPT", params, terminalTransactionId, card[1], authorizationCode, aborted),
                    receipt("CUSTOMER RECEIPT", params, terminalTransactionId, card[1], authorizationCode, aborted),
                    MERCHANT_ID,
                    TERMINAL_ID});
            lastTransaction = result;
            System.out.println("Transaction " + terminalTransactionId + (aborted ? " aborted" : " approved"));
            send(concat(new String[] {"RESULT"}, result));
        }

        /**
         * Reports a status, then pauses; true when the ECR aborted or left meanwhile.
         */
        private boolean step(String status) throws IOException, InterruptedException {
            send("PROGRESS", status);
            long deadline = System.currentTimeMillis() + pauseMillis;
            for (long left = pauseMillis; left > 0; left = deadline - System.currentTimeMillis()) {
                String[] message = inbox.poll(left, TimeUnit.MILLISECONDS);
                if (message == END || message != null && message[0].equals("ABORT")) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Waits for the keyword, an ABORT or the end of the connection.
         */
        private String[] next(String keyword) throws InterruptedException {
            while (true) {
                String[] message = inbox.take();
                if (message == END || message[0].equals(keyword) || message[0].equals("ABORT")) {
                    return message;
                }
            }
        }

        private void send(String... fields) throws IOException {
            StringBuilder line = new StringBuilder();
            for (String field : fields) {
                line.append(line.length() == 0 ? "" : " ").append(field == null ? "~" : URLEncoder.encode(field, StandardCharsets.UTF_8));
            }
            OutputStream output = socket.getOutputStream();
            output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
        }
    }

    private static String receipt(String title, String[] params, String terminalTransactionId, String pan, String authorizationCode, boolean aborted) {
        String maskedPan = pan == null ? "-" : pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
        return String.join("\n",
                "*** " + title + " ***",
                MERCHANT_NAME + ", " + LOCATION,
                "MERCHANT  " + MERCHANT_ID,
                "TERMINAL  " + TERMINAL_ID,
                params[0],
                "AMOUNT    " + params[2],
                "TIP       " + params[3],
                "CASHBACK  " + params[4],
                "CURRENCY  " + params[7],
                "ECR TRX   " + params[5],
                "TERM TRX  " + terminalTransactionId,
                "CARD      " + maskedPan,
                "AUTH CODE " + (authorizationCode == null ? "-" : authorizationCode),
                aborted ? "TRANSACTION ABORTED" : "TRANSACTION APPROVED") + "\n";
    }

    private static String[] decode(String line) {
        String[] fields = line.split(" ", -1);
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].equals("~") ? null : URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
        }
        return fields;
    }

    private static String[] concat(String[]... parts) {
        return Arrays.stream(parts).flatMap(Arrays::stream).toArray(String[]::new);
    }
}

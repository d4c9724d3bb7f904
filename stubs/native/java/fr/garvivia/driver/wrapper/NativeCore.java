// Stand-in for the maker's native driver core (libgarvivia-driver-cpp), which can't be had here.
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.CardCapture;
import fr.garvivia.driver.CardData;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.Error;
import fr.garvivia.driver.IntermediateTransactionResult;
import fr.garvivia.driver.LastTransactionResult;
import fr.garvivia.driver.LastTransactionState;
import fr.garvivia.driver.MutableDualTransactionParams;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.Status;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.TerminalStatus;
import fr.garvivia.driver.TerminalUpdateResult;
import fr.garvivia.driver.TransactionHandler;
import fr.garvivia.driver.TransactionMode;
import fr.garvivia.driver.TransactionParams;
import fr.garvivia.driver.TransactionResult;
import fr.garvivia.driver.TransactionStatus;
import fr.garvivia.driver.TransactionType;
import fr.garvivia.driver.logger.LogLevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the maker's native driver core, which can't be had here: libwrapper.so hands every
 * native method of Wrapper to the static method of the same name. It talks to the payment
 * terminal stand-in (stubs/terminal/PaymentTerminal.java) over TCP in plain lines: a keyword, then
 * space-separated URL-encoded fields, "~" standing for null.
 */
class NativeCore {

    private static final String VERSION = "21.0.0-stand-in";
    private static final int API_VERSION = 21;
    private static final AtomicLong nextContext = new AtomicLong(1);
    private static final Map<Long, Context> contexts = new ConcurrentHashMap<>();

    /**
     * One driver context: its log callback and its link to the terminal.
     */
    private static class Context {
        private final LogCallback logCallback;
        private final Object logCallbackArg;
        private final AtomicBoolean busy = new AtomicBoolean(false);
        private volatile boolean transactionRunning;
        private volatile Socket socket;
        private BufferedReader reader;
        private int receiveTimeout;

        Context(LogCallback logCallback, Object logCallbackArg) {
            this.logCallback = logCallback;
            this.logCallbackArg = logCallbackArg;
        }

        void log(LogLevel level, String message) {
            this.logCallback.log(this.logCallbackArg, level, message);
        }

        Socket link() throws CoreException {
            Socket link = this.socket;
            if (link == null) {
                throw new CoreException(Error.DRIVER_NOT_OPEN, "connection is not open");
            }
            return link;
        }

        void send(String... fields) throws CoreException {
            Socket link = this.link();
            String line = encode(fields);
            this.log(LogLevel.DEBUG, "Sending: " + line);
            try {
                OutputStream output = link.getOutputStream();
                synchronized (output) {
                    output.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    output.flush();
                }
            } catch (IOException e) {
                this.drop();
                throw new CoreException(Error.TRANSPORT_CONNECTION_BROKEN, "send failed: " + e.getMessage());
            }
        }

        /**
         * Reads the next answer within timeout ms; it must start with one of the keywords and hold
         * fieldCount fields after it (any number if negative). A timeout drops the link, since a
         * late answer would be misread.
         */
        String[] receive(int timeout, int fieldCount, String... keywords) throws CoreException {
            Socket link = this.link();
            String line;
            try {
                link.setSoTimeout(timeout);
                line = this.reader.readLine();
            } catch (SocketTimeoutException e) {
                this.drop();
                throw new CoreException(Error.TRANSPORT_RECEIVE_TIMEOUT, "no answer within " + timeout + " ms");
            } catch (IOException e) {
                line = null;
            }
            if (line == null) {
                this.drop();
                throw new CoreException(Error.TRANSPORT_CONNECTION_BROKEN, "the terminal closed the connection");
            }
            this.log(LogLevel.DEBUG, "Received: " + line);
            String[] fields = decode(line);
            for (String keyword : keywords) {
                if (keyword.equals(fields[0]) && (fieldCount < 0 || fields.length == fieldCount + 1)) {
                    return fields;
                }
            }
            throw new CoreException(Error.MESSAGE_FORMAT, "unexpected answer: " + line);
        }

        void drop() {
            Socket link = this.socket;
            this.socket = null;
            if (link != null) {
                closeQuietly(link);
            }
        }
    }

    /**
     * Ends an operation with the error code it returns.
     */
    private static class CoreException extends Exception {
        private final Error error;

        CoreException(Error error, String message) {
            super(message);
            this.error = error;
        }
    }

    private interface Operation<T> {
        T run(Context context) throws CoreException;
    }

    static String getVersion() {
        return VERSION;
    }

    static int getApiVersion() {
        return API_VERSION;
    }

    static long create(LogCallback logCallback, Object logCallbackArg) {
        long handle = nextContext.getAndIncrement();
        Context context = new Context(logCallback, logCallbackArg);
        contexts.put(handle, context);
        context.log(LogLevel.INFO, "Context " + handle + " created");
        return handle;
    }

    static int destroy(long handle) {
        return code(run(handle, context -> {
            context.drop();
            contexts.remove(handle);
            context.log(LogLevel.INFO, "Context " + handle + " destroyed");
            return null;
        }));
    }

    static int openConnection(long handle, EcrConfiguration ecr, PoiConfiguration poi) {
        return code(run(handle, context -> {
            if (ecr == null || poi == null) {
                throw new CoreException(Error.PARAM_IS_NULL, "configuration is null");
            }
            context.drop();
            context.log(LogLevel.INFO, "Connecting to " + poi.getAddress());
            Socket socket = new Socket();
            try {
                String address = poi.getAddress();
                int separator = address.lastIndexOf(':');
                socket.connect(new InetSocketAddress(address.substring(0, separator),
                        Integer.parseInt(address.substring(separator + 1))), poi.getTc1());
                context.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                closeQuietly(socket);
                throw new CoreException(Error.TRANSPORT_CONNECT_FAILURE, "cannot connect to " + poi.getAddress() + ": " + e.getMessage());
            }
            context.receiveTimeout = poi.getTc2();
            context.socket = socket;
            context.send("LOGIN", ecr.getEcrId(), ecr.getPoiId(), ecr.getCashierId(), ecr.getProviderId(), ecr.getAppName(),
                    ecr.getVersion(), ecr.getComponentDescription(), ecr.getOperatorLanguage(), String.valueOf(ecr.isPrinterAvailable()));
            context.receive(context.receiveTimeout, 0, "LOGIN_OK");
            return null;
        }));
    }

    static int closeConnection(long handle) {
        return code(run(handle, context -> {
            Socket link = context.link();
            context.socket = null;
            try {
                link.close();
            } catch (IOException e) {
                throw new CoreException(Error.TRANSPORT_DISCONNECT_FAILURE, e.getMessage());
            }
            context.log(LogLevel.INFO, "Connection closed");
            return null;
        }));
    }

    static NativeResult<TerminalStatus> testConnection(long handle) {
        return run(handle, context -> {
            context.send("STATUS");
            String[] f = context.receive(context.receiveTimeout, 3, "STATUS");
            return parse(() -> new TerminalStatus(Status.valueOf(f[1]), f[2], Integer.parseInt(f[3])));
        });
    }

    static NativeResult<TransactionResult> processTransaction(long handle, TransactionParams params, TransactionHandler handler, Object handlerContext) {
        return run(handle, context -> {
            if (params == null || handler == null) {
                throw new CoreException(Error.PARAM_IS_NULL, "transaction params or handler is null");
            }
            context.link();
            context.transactionRunning = true;
            try {
                context.send("TRANSACTION", params.getType().name(), params.getMode().name(), String.valueOf(params.getAmount()),
                        String.valueOf(params.getAmountTip()), String.valueOf(params.getAmountCashback()), params.getEcrTransactionId(),
                        params.getTransactionReference(), String.valueOf(params.getCurrency()), params.getCashierId(), params.getMerchantOption());
                handler.onTransactionStarted();
                while (true) {
                    String[] f = context.receive(context.receiveTimeout, -1, "PROGRESS", "CARD", "RESULT");
                    if (f[0].equals("RESULT")) {
                        return parse(() -> transactionResult(f, 1));
                    } else if (f[0].equals("PROGRESS")) {
                        handler.onTransactionStatus(parse(() -> TransactionStatus.valueOf(f[1])));
                    } else {
                        IntermediateTransactionResult intermediate = new IntermediateTransactionResult(params, parse(() -> cardData(f, 1)));
                        MutableDualTransactionParams dual = new MutableDualTransactionParams(params.getMerchantOption(), params.getAmount());
                        handler.onDualProcessing(intermediate, dual);
                        context.send("DUAL", String.valueOf(dual.getAmount()), dual.getMerchantOption());
                    }
                }
            } finally {
                context.transactionRunning = false;
            }
        });
    }

    /**
     * Runs beside processTransaction, from another thread or from inside its callbacks, so it
     * takes no part in the busy check.
     */
    static int abortProcessingTransaction(long handle) {
        Context context = contexts.get(handle);
        if (context == null || !context.transactionRunning) {
            return Error.INVALID_CALL.getValue();
        }
        try {
            context.send("ABORT");
            return Error.NONE.getValue();
        } catch (CoreException e) {
            context.log(LogLevel.ERROR, "abortProcessingTransaction failed: " + e.getMessage());
            return e.error.getValue();
        }
    }

    static NativeResult<LastTransactionResult> getLastTransactionResult(long handle) {
        return run(handle, context -> {
            context.send("LAST");
            String[] f = context.receive(context.receiveTimeout, -1, "LAST");
            return parse(() -> f[1].equals(LastTransactionState.FINISHED.name())
                    ? new LastTransactionResult(LastTransactionState.FINISHED, transactionResult(f, 2), null)
                    : new LastTransactionResult(LastTransactionState.valueOf(f[1]), null, null));
        });
    }

    static NativeResult<TerminalUpdateResult> updateTerminal(long handle, int timeoutSeconds) {
        return run(handle, context -> {
            context.send("UPDATE");
            String[] f = context.receive(timeoutSeconds * 1000, 2, "UPDATED");
            return new TerminalUpdateResult(Boolean.parseBoolean(f[1]), f[2]);
        });
    }

    static NativeResult<TerminalActivationResult> activateTerminal(long handle, int timeoutSeconds) {
        return run(handle, context -> {
            context.send("ACTIVATE");
            String[] f = context.receive(timeoutSeconds * 1000, 7, "ACTIVATED");
            return new TerminalActivationResult(Boolean.parseBoolean(f[1]), f[2], f[3], f[4], f[5], f[6], f[7]);
        });
    }

    /**
     * Runs an operation on a known, idle context; a running operation makes it POI_IS_BUSY.
     */
    private static <T> NativeResult<T> run(long handle, Operation<T> operation) {
        Context context = contexts.get(handle);
        if (context == null) {
            return new NativeResult<>(null, Error.INVALID_CALL);
        }
        if (!context.busy.compareAndSet(false, true)) {
            return new NativeResult<>(null, Error.POI_IS_BUSY);
        }
        try {
            return new NativeResult<>(operation.run(context), Error.NONE);
        } catch (CoreException e) {
            context.log(LogLevel.ERROR, e.error.name() + ": " + e.getMessage());
            return new NativeResult<>(null, e.error);
        } finally {
            context.busy.set(false);
        }
    }

    private static int code(NativeResult<?> result) {
        return result.getError().getValue();
    }

    private interface Parser<T> {
        T parse();
    }

    /**
     * A terminal answer whose fields can't be read gives MESSAGE_FORMAT.
     */
    private static <T> T parse(Parser<T> parser) throws CoreException {
        try {
            return parser.parse();
        } catch (RuntimeException e) {
            throw new CoreException(Error.MESSAGE_FORMAT, "unreadable field: " + e.getMessage());
        }
    }

    /**
     * Card fields: capture, PAN, PAN sequence number, bank id, loyalty id, loyalty error flag,
     * schema, application id; a null capture means no card was read.
     */
    private static CardData cardData(String[] f, int i) {
        if (f[i] == null) {
            return null;
        }
        return new CardData(CardCapture.valueOf(f[i]), f[i + 1], f[i + 2], f[i + 3], f[i + 4], Boolean.parseBoolean(f[i + 5]), f[i + 6], f[i + 7]);
    }

    /**
     * Result fields: the ten final params, terminal transaction id, the eight card fields, status,
     * response code, authorization code, cashier receipt, customer receipt, merchant id and
     * terminal id.
     */
    private static TransactionResult transactionResult(String[] f, int i) {
        TransactionParams params = new TransactionParams(TransactionType.valueOf(f[i]), TransactionMode.valueOf(f[i + 1]),
                Long.parseLong(f[i + 2]), Long.parseLong(f[i + 3]), Long.parseLong(f[i + 4]), f[i + 5], f[i + 6],
                Integer.parseInt(f[i + 7]), f[i + 8], f[i + 9]);
        return new TransactionResult(params, f[i + 10], cardData(f, i + 11), Status.valueOf(f[i + 19]), f[i + 20], f[i + 21],
                f[i + 22], f[i + 23], false, false, null, null, null, null, f[i + 24], f[i + 25]);
    }

    private static String encode(String... fields) {
        StringBuilder line = new StringBuilder();
        for (String field : fields) {
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(field == null ? "~" : URLEncoder.encode(field, StandardCharsets.UTF_8));
        }
        return line.toString();
    }

    private static String[] decode(String line) throws CoreException {
        String[] fields = line.split(" ", -1);
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].equals("~") ? null : URLDecoder.decode(fields[i], StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            throw new CoreException(Error.TRANSPORT_RECEIVE_MALFORMED_DATA, "malformed data: " + line);
        }
        return fields;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }
}

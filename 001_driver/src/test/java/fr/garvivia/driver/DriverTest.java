/*
 * Exercises the public Driver API end to end against a TerminalStandIn process that is started
 * fresh before each test, with 200 ms pauses per transaction step. Driver log lines and
 * transaction callbacks are collected into lists, and the assertions read those lists. Handler
 * factories and the call helper let a test run code, including other driver calls, from inside a
 * transaction callback and inspect what it threw after processTransaction returns. The last test
 * builds DriverImpl directly over a proxy repository to check the native API version gate.
 */
package fr.garvivia.driver;

import fr.garvivia.driver.details.DriverImpl;
import fr.garvivia.driver.details.reader.VersionReader;
import fr.garvivia.driver.exceptions.DriverNotOpenException;
import fr.garvivia.driver.exceptions.InvalidCallException;
import fr.garvivia.driver.exceptions.PoiIsBusyException;
import fr.garvivia.driver.exceptions.TransportConnectFailureException;
import fr.garvivia.driver.exceptions.TransportConnectionBrokenException;
import fr.garvivia.driver.logger.LogLevel;
import fr.garvivia.driver.wrapper.WrapperRepository;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DriverTest {

    /**
     * Each logger call is stored as "LEVEL message", so a test can search for a word in the text
     * without knowing the level; the list is thread-safe.
     */
    private final List<String> logs = new CopyOnWriteArrayList<>();
    /**
     * Holds the "started" marker, each TransactionStatus and each IntermediateTransactionResult in
     * the order they arrive. The dual test reads them by index.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private TerminalStandIn terminal;
    private Driver driver;

    /**
     * Every test gets its own terminal process and driver, so no connection or last-transaction
     * state leaks between tests.
     */
    @BeforeEach
    void start() throws Exception {
        this.terminal = new TerminalStandIn(Path.of(".."), 200);
        this.driver = Driver.createInstance((LogLevel level, String message) -> this.logs.add(level + " " + message));
    }

    /**
     * The driver is closed first, while the terminal process is still running, and only then is
     * that process stopped.
     */
    @AfterEach
    void stop() throws Exception {
        this.driver.close();
        this.terminal.close();
    }

    private void open() throws Exception {
        // Connects to the loopback address that the terminal process reported when it started.
        this.driver.openConnection(new EcrConfiguration("123", "321", "456", "Provider", "Test ECR", "1.0.0", "", "FR", true),
                new PoiConfiguration(this.terminal.address(), 32768, 1000, 2000));
    }

    private TransactionParams purchase(TransactionMode mode) {
        // The tests compare results against amount 1234 and ECR transaction id "ECR-7".
        return new TransactionParams(TransactionType.PURCHASE, mode, 1234, 10, 20, "ECR-7", "REF-1", 978, "666", "OPT");
    }

    /**
     * Records every callback; in DUAL mode it sets the amount to 999 and the option to "NEW".
     */
    private TransactionHandler recordingHandler() {
        return new TransactionHandler() {
            @Override
            public void onTransactionStarted() {
                events.add("started");
            }

            @Override
            public void onTransactionStatus(TransactionStatus transactionStatus) {
                events.add(transactionStatus);
            }

            @Override
            public void onDualProcessing(IntermediateTransactionResult intermediate, MutableDualTransactionParams params) {
                events.add(intermediate);
                // Edits made here are carried into the final transaction: the dual test expects
                // amount 999 and merchant option "NEW" in the result.
                params.setAmount(999);
                params.setMerchantOption("NEW");
            }
        };
    }

    /**
     * A handler that runs the action when the transaction starts and ignores the other callbacks.
     */
    private TransactionHandler onStarted(Runnable action) {
        return new TransactionHandler() {
            @Override
            public void onTransactionStarted() {
                action.run();
            }

            @Override
            public void onTransactionStatus(TransactionStatus transactionStatus) {
            }

            @Override
            public void onDualProcessing(IntermediateTransactionResult intermediate, MutableDualTransactionParams params) {
            }
        };
    }

    /**
     * Runnable cannot throw checked exceptions, and the driver methods declare them, so this
     * interface lets a lambda wrap any driver call.
     */
    private interface DriverCall {
        void run() throws Exception;
    }

    /**
     * Runs a driver call inside a callback, keeping what it throws.
     */
    private void call(DriverCall call, AtomicReference<Exception> thrown) {
        // Catching here keeps the exception from escaping the callback into the driver, so the
        // test thread can assert on it after processTransaction returns.
        try {
            call.run();
        } catch (Exception e) {
            thrown.set(e);
        }
    }

    @Test
    void createAndCloseReleasesTheNativeContext() {
        // The "created" line is logged by createInstance during the @BeforeEach setup.
        assertTrue(this.logs.stream().anyMatch(log -> log.contains("created")));
        this.driver.close();
        assertTrue(this.logs.stream().anyMatch(log -> log.contains("destroyed")));
        // A closed driver rejects calls with InvalidCallException, not DriverNotOpenException,
        // which is kept for a live driver without a connection.
        assertThrows(InvalidCallException.class, () -> this.driver.testConnection());
    }

    @Test
    void openAndCloseConnection() throws Exception {
        this.open();
        this.driver.closeConnection();
        // Closing a second time, with no open connection, is an error.
        assertThrows(DriverNotOpenException.class, () -> this.driver.closeConnection());
        // The same driver can connect again after a close.
        this.open();
        this.driver.closeConnection();
    }

    @Test
    void testConnectionGivesTheTerminalStatus() throws Exception {
        this.open();
        TerminalStatus status = this.driver.testConnection();
        assertEquals(Status.OK, status.getGeneralStatus());
        assertEquals("GV-POI-0421", status.getSerialNumber());
        assertEquals(0, status.getPendingTransactions());
    }

    @Test
    void directTransaction() throws Exception {
        this.open();
        TransactionResult result = this.driver.processTransaction(this.purchase(TransactionMode.DIRECT), this.recordingHandler());
        // The exact order is checked: the start callback comes first, then three statuses.
        assertEquals(List.of("started", TransactionStatus.WAITING_FOR_CARD, TransactionStatus.PIN_REQUIRED, TransactionStatus.BANK_AUTHORIZATION), this.events);
        assertEquals(Status.OK, result.getStatus());
        assertEquals("00", result.getResponseCode());
        assertEquals(1234, result.getFinalTransactionParams().getAmount());
        assertEquals("ECR-7", result.getFinalTransactionParams().getEcrTransactionId());
        assertEquals(CardCapture.CHIP, result.getCardData().getCardCapture());
        // The bank id is expected to equal the first six characters of the extracted PAN.
        assertEquals(result.getCardData().getExtractedPan().substring(0, 6), result.getCardData().getBankId());
        assertEquals(6, result.getAuthorizationCode().length());
        assertTrue(result.getCashierReceipt().startsWith("*** CASHIER RECEIPT ***"));
        assertTrue(result.getCustomerReceipt().startsWith("*** CUSTOMER RECEIPT ***"));
        // Both receipts must carry the amount, ECR id, authorization code, terminal transaction id
        // and masked PAN.
        for (String receipt : List.of(result.getCashierReceipt(), result.getCustomerReceipt())) {
            assertTrue(receipt.contains("AMOUNT    1234") && receipt.contains("ECR-7") && receipt.contains(result.getAuthorizationCode())
                    && receipt.contains(result.getTerminalTransactionId()) && receipt.contains("497010******7894"), receipt);
        }
    }

    @Test
    void dualTransactionCarriesTheHandlersChange() throws Exception {
        this.open();
        TransactionResult result = this.driver.processTransaction(this.purchase(TransactionMode.DUAL), this.recordingHandler());
        // In DUAL mode the intermediate result is the third event, after "started" and one status.
        IntermediateTransactionResult intermediate = (IntermediateTransactionResult) this.events.get(2);
        assertEquals(1234, intermediate.getTransactionParams().getAmount());
        assertNotNull(intermediate.getCardData().getExtractedPan());
        assertEquals(Status.OK, result.getStatus());
        // The intermediate result still held 1234, and the final params hold the 999 that the
        // handler set.
        assertEquals(999, result.getFinalTransactionParams().getAmount());
        assertEquals("NEW", result.getFinalTransactionParams().getMerchantOption());
        assertTrue(result.getCustomerReceipt().contains("AMOUNT    999"));
    }

    @Test
    void abortFromAnotherThreadEndsTheTransactionNok() throws Exception {
        this.open();
        // Aborting with no transaction running is an invalid call.
        assertThrows(InvalidCallException.class, () -> this.driver.abortProcessingTransaction());
        AtomicReference<Exception> abortError = new AtomicReference<>();
        // processTransaction blocks until it has a result, so the abort has to come from a new
        // thread that the start callback launches.
        TransactionResult result = this.driver.processTransaction(this.purchase(TransactionMode.DIRECT), this.onStarted(
                () -> new Thread(() -> this.call(() -> this.driver.abortProcessingTransaction(), abortError)).start()));
        assertNull(abortError.get());
        assertEquals(Status.NOK, result.getStatus());
        assertNull(result.getAuthorizationCode());
        // The connection stays usable after an aborted transaction.
        this.driver.testConnection();
    }

    @Test
    void lastTransaction() throws Exception {
        this.open();
        LastTransactionResult none = this.driver.getLastTransaction();
        // Before any transaction the state is NOT_FOUND and no result is attached.
        assertEquals(LastTransactionState.NOT_FOUND, none.getLastTransactionState());
        assertNull(none.getTransactionResult());
        TransactionResult done = this.driver.processTransaction(this.purchase(TransactionMode.DIRECT), this.recordingHandler());
        LastTransactionResult last = this.driver.getLastTransaction();
        assertEquals(LastTransactionState.FINISHED, last.getLastTransactionState());
        assertEquals(done.getTerminalTransactionId(), last.getTransactionResult().getTerminalTransactionId());
        assertEquals(done.getCustomerReceipt(), last.getTransactionResult().getCustomerReceipt());
    }

    @Test
    void activateTerminal() throws Exception {
        this.open();
        TerminalActivationResult result = this.driver.activateTerminal(Duration.ofSeconds(2));
        assertTrue(result.isSuccess());
        assertEquals("000123456789", result.getMerchantId());
        assertEquals("T0000421", result.getTerminalId());
        assertEquals("GV-POI-0421", result.getSerialNumber());
    }

    @Test
    void updateTerminal() throws Exception {
        this.open();
        TerminalUpdateResult result = this.driver.updateTerminal(Duration.ofSeconds(2));
        assertTrue(result.isSuccess());
        assertNull(result.getErrorMessage());
    }

    @Test
    void errorPathsBecomeTypedExceptions() throws Exception {
        int freePort;
        // Binding to port 0 and then closing the socket yields a local port with no listener, so
        // the connect attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        assertThrows(TransportConnectFailureException.class, () -> this.driver.openConnection(
                new EcrConfiguration("1", "2", "3", "4", "5", "6", "7", "8", true), new PoiConfiguration("127.0.0.1:" + freePort, 32768, 1000, 2000)));
        // A failed open leaves the driver not open.
        assertThrows(DriverNotOpenException.class, () -> this.driver.testConnection());
        // Negative timeouts are refused with IllegalStateException before anything is sent.
        assertThrows(IllegalStateException.class, () -> this.driver.activateTerminal(Duration.ofSeconds(-1)));
        assertThrows(IllegalStateException.class, () -> this.driver.updateTerminal(Duration.ofSeconds(-1)));

        this.open();
        AtomicReference<Exception> busy = new AtomicReference<>();
        // testConnection is called from the start callback while the transaction is still running
        // on the terminal.
        this.driver.processTransaction(this.purchase(TransactionMode.DIRECT), this.onStarted(() -> this.call(() -> this.driver.testConnection(), busy)));
        // The exact class is compared, so a parent exception type would not pass.
        assertEquals(PoiIsBusyException.class, busy.get().getClass());

        // Killing the terminal process makes the next request find the connection broken rather
        // than not open.
        this.terminal.close();
        assertThrows(TransportConnectionBrokenException.class, () -> this.driver.testConnection());
    }

    @Test
    void anotherNativeApiVersionIsRefusedBeforeAnyContext() {
        List<String> calls = new CopyOnWriteArrayList<>();
        // The proxy answers every repository method with an API version one higher than the
        // version VersionReader reports.
        WrapperRepository repository = (WrapperRepository) Proxy.newProxyInstance(WrapperRepository.class.getClassLoader(),
                new Class<?>[] {WrapperRepository.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return VersionReader.getApiVersion() + 1;
                });
        assertThrows(IllegalStateException.class, () -> new DriverImpl(repository, (LogLevel level, String message) -> { }));
        // Only getApiVersion was called, so the constructor fails before any other native call is
        // made.
        assertEquals(List.of("getApiVersion"), calls);
    }
}

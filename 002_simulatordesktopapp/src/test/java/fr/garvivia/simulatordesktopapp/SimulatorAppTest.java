/*
 * Drives the real simulator window through its controls, looking nodes up by id and firing them as
 * a user would. The JavaFX toolkit, the window and one TerminalStandIn with 500 ms step pauses are
 * shared by all tests, so connection state, checkboxes and menu choices carry from one test to the
 * next, and tests restore what they change. Every node access goes through fx, which runs on the
 * FX thread and waits for the answer. Results that appear later are polled from the log area or
 * result fields with waitUntil.
 */
package fr.garvivia.simulatordesktopapp;

import fr.garvivia.driver.TerminalStandIn;
import fr.garvivia.simulatordesktopapp.controller.SimulatorController;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextInputControl;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Drives the simulator's real window, as a person would, against the terminal stand-in.
 */
class SimulatorAppTest {

    private static TerminalStandIn terminal;
    private static Stage stage;

    @BeforeAll
    static void start() throws Exception {
        terminal = new TerminalStandIn(Path.of(".."), 500);
        Platform.startup(() -> { });
        // Without this, closing the last window would shut down the toolkit, and the window-close
        // test could not show the stage again.
        Platform.setImplicitExit(false);
        fx(() -> {
            stage = new Stage();
            new SimulatorApp().start(stage);
            return null;
        });
    }

    @AfterAll
    static void stop() throws Exception {
        // The stage is closed on the FX thread before the terminal process is stopped.
        fxRun(() -> stage.close());
        terminal.close();
    }

    @BeforeEach
    void clearLogs() throws Exception {
        // Emptying the log area means waitForLog only matches lines written during the current
        // test.
        click("clearLogsButton");
    }

    /**
     * Runs an action on the FX thread and blocks the test thread for at most 10 seconds.
     * Exceptions and assertion errors from the action come back through get.
     */
    private static <T> T fx(Callable<T> action) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(action.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    private static void fxRun(Runnable action) throws Exception {
        fx(() -> {
            action.run();
            return null;
        });
    }

    private static <T extends Node> T node(String id) throws Exception {
        return fx(() -> {
            @SuppressWarnings("unchecked")
            T node = (T) stage.getScene().lookup("#" + id);
            return node;
        });
    }

    private static void click(String id) throws Exception {
        Button button = node(id);
        // fire runs the button's action handler on the FX thread, just as a user click would.
        fxRun(() -> button.fire());
    }

    private static String text(String id) throws Exception {
        TextInputControl field = node(id);
        return fx(field::getText);
    }

    private static void type(String id, String text) throws Exception {
        TextInputControl field = node(id);
        fxRun(() -> field.setText(text));
    }

    private static void check(String id, boolean selected) throws Exception {
        CheckBox checkBox = node(id);
        fxRun(() -> checkBox.setSelected(selected));
    }

    private static boolean disabled(String id) throws Exception {
        Node node = node(id);
        return fx(node::isDisabled);
    }

    private static void choose(String menuId, String itemText) throws Exception {
        MenuButton menu = node(menuId);
        // Picks the first item whose text matches exactly; orElseThrow fails the test when no such
        // item exists.
        fxRun(() -> menu.getItems().stream().filter(item -> item.getText().equals(itemText)).findFirst().orElseThrow().fire());
    }

    private static void waitUntil(Callable<Boolean> condition, String what) throws Exception {
        // Polls every 20 ms for up to 15 seconds, checking the condition before each sleep.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.call()) {
                return;
            }
        }
        // The current log text is appended to the failure message to show how far the application
        // got.
        fail("Timed out waiting for " + what + "; logs:\n" + text("logsArea"));
    }

    private static void waitForLog(String line) throws Exception {
        waitUntil(() -> text("logsArea").contains(line), line);
    }

    private static void connect() throws Exception {
        connect(terminal.address());
    }

    private static void connect(String address) throws Exception {
        // Example settings fill every field; the address is then replaced with the terminal's real
        // loopback address.
        click("exampleSettingsButton");
        type("addressField", address);
        click("openButton");
        waitForLog("Connection opened");
    }

    private static void purchase(String mode) throws Exception {
        choose("trxModeMenu", mode);
        // Clearing receipts first means later receipt checks see only this transaction's output.
        click("clearReceiptsButton");
        click("performTrxButton");
    }

    /**
     * Answers the dual dialog once it shows: OK with the given amount, or Abort when it is null.
     */
    private static void answerDualDialog(String amount) throws Exception {
        // A one-element array lets the lambda store the found scene, since captured locals must be
        // effectively final.
        Scene[] dialog = new Scene[1];
        waitUntil(() -> fx(() -> {
            for (Window window : Window.getWindows()) {
                // The dialog is found by window title; if several match, the last one wins.
                if (window instanceof Stage && "Dual Transaction parameters".equals(((Stage) window).getTitle())) {
                    dialog[0] = window.getScene();
                }
            }
            return dialog[0] != null;
        }), "the dual dialog");
        fx(() -> {
            // Setting the amount and pressing the button in the same FX call means the value is
            // read when OK fires.
            if (amount != null) {
                ((TextInputControl) dialog[0].lookup("#amountDualField")).setText(amount);
            }
            ((Button) dialog[0].lookup(amount != null ? "#okDualButton" : "#abortDualButton")).fire();
            return null;
        });
    }

    @Test
    void windowOpensWithEveryControl() throws Exception {
        assertTrue(fx(stage::isShowing));
        assertEquals("ECR Simulator v21.1.0.0", fx(stage::getTitle));
        // Each public Node-typed field of SimulatorController must have a node in the scene with
        // the same id and a matching type.
        for (Field field : SimulatorController.class.getFields()) {
            if (Node.class.isAssignableFrom(field.getType())) {
                Node node = node(field.getName());
                assertNotNull(node, field.getName());
                assertTrue(field.getType().isInstance(node), field.getName());
            }
        }
    }

    @Test
    void exampleSettingsFillAndClearSettingsEmpties() throws Exception {
        click("exampleSettingsButton");
        assertEquals("123", text("ecrIdField"));
        // The example settings hold an address other than the terminal's, which is why connect
        // overwrites it.
        assertEquals("192.168.42.129:7778", text("addressField"));
        assertEquals("1234", text("amountField"));
        click("clearSettingsButton");
        for (String id : List.of("ecrIdField", "addressField", "tc2Field", "amountField", "currencyField")) {
            assertEquals("", text(id), id);
        }
        waitForLog("Settings cleared");
    }

    @Test
    void exampleSettingsSendADirectPurchase() throws Exception {
        // REFUND and DUAL are chosen before connect, and the result shows PURCHASE and DIRECT, so
        // loading the example settings resets the type and mode menus.
        choose("trxTypeMenu", "REFUND");
        choose("trxModeMenu", "DUAL");
        connect();
        click("performTrxButton");
        waitUntil(() -> text("statusResultField").equals("OK"), "the result");
        assertEquals("PURCHASE", text("trxTypeResultField"));
        assertEquals("DIRECT", text("trxModeResultField"));
    }

    @Test
    void openAndCloseConnection() throws Exception {
        connect();
        click("closeButton");
        waitForLog("Connection closed");
    }

    @Test
    void lockUiFollowsTheConnection() throws Exception {
        connect();
        click("closeButton");
        // With the lock on and no connection, only the open button stays enabled.
        check("lockUICheckBox", true);
        assertFalse(disabled("openButton"));
        assertTrue(disabled("closeButton") && disabled("performTrxButton") && disabled("connectionTestButton"));
        connect();
        // Once connected, the settings controls and open are locked, and the terminal actions are
        // enabled.
        assertTrue(disabled("openButton") && disabled("ecrIdField") && disabled("exampleSettingsButton"));
        assertFalse(disabled("closeButton") || disabled("performTrxButton") || disabled("connectionTestButton"));
        click("closeButton");
        assertFalse(disabled("openButton") || disabled("ecrIdField"));
        assertTrue(disabled("closeButton"));
        check("lockUICheckBox", false);
        // Turning the lock off enables the buttons again whatever the connection state.
        assertFalse(disabled("closeButton") || disabled("performTrxButton"));
    }

    @Test
    void connectionTestFillsTheStatusFields() throws Exception {
        connect();
        click("connectionTestButton");
        // The fields are read without waiting, so the test expects them to be set by the time the
        // click returns.
        assertEquals("OK", text("generalStatusField"));
        assertEquals("GV-POI-0421", text("serialNumberField"));
        assertEquals("0", text("pendingTrxField"));
    }

    @Test
    void directPurchaseShowsResultAndBothReceipts() throws Exception {
        connect();
        purchase("DIRECT");
        waitUntil(() -> text("statusResultField").equals("OK"), "the result");
        assertEquals("1234", text("amountResultField"));
        assertEquals("CHIP", text("cardCaptureResultField"));
        // A live transaction result shows this placeholder in the last-transaction state field.
        assertEquals("<NOT APPLICABLE>", text("lastTrxStateResultField"));
        assertTrue(text("cashierReceiptArea").contains("CASHIER RECEIPT") && !text("cashierReceiptArea").contains("CUSTOMER RECEIPT"));
        assertTrue(text("customerReceiptArea").contains("CUSTOMER RECEIPT") && !text("customerReceiptArea").contains("CASHIER RECEIPT"));
    }

    @Test
    void dualPurchaseTakesTheDialogsAmountOrAbort() throws Exception {
        connect();
        purchase("DUAL");
        answerDualDialog("777");
        waitUntil(() -> text("statusResultField").equals("OK"), "the dual result");
        assertEquals("777", text("amountResultField"));
        assertTrue(text("customerReceiptArea").contains("AMOUNT    777"));

        // The second dual run aborts in the dialog, which gives NOK and a "DualResult ABORT" log
        // line.
        purchase("DUAL");
        answerDualDialog(null);
        waitUntil(() -> text("statusResultField").equals("NOK"), "the aborted dual result");
        waitForLog("DualResult ABORT");
        // Restores DIRECT on the shared menu for the tests that follow.
        choose("trxModeMenu", "DIRECT");
    }

    @Test
    void abortRunningTransaction() throws Exception {
        connect();
        purchase("DIRECT");
        // Waiting for this status makes the abort arrive while the terminal is still inside the
        // transaction.
        waitForLog("onTransactionStatus: WAITING_FOR_CARD");
        click("abortTrxButton");
        waitUntil(() -> text("statusResultField").equals("NOK"), "the aborted result");
        waitForLog("Transaction aborted by user");
    }

    @Test
    void lastTransactionFillsFieldsAndState() throws Exception {
        connect();
        purchase("DIRECT");
        // An empty id is taken to mean the transaction has not finished yet.
        waitUntil(() -> !text("terminalTrxIdResultField").isEmpty(), "the result");
        String terminalTrxId = text("terminalTrxIdResultField");
        click("getLastTrxButton");
        assertEquals("FINISHED", text("lastTrxStateResultField"));
        assertEquals(terminalTrxId, text("terminalTrxIdResultField"));
        assertEquals("OK", text("statusResultField"));
    }

    @Test
    void activateAndUpdateTerminal() throws Exception {
        connect();
        type("timeoutField", "2000");
        click("activateTerminalButton");
        waitForLog("Terminal activation finished");
        click("updateTerminalButton");
        waitForLog("Terminal update finished");
    }

    @Test
    void clearLogsAndReceiptsAndShowDriverLogs() throws Exception {
        connect();
        check("showDriverLogsCheckBox", true);
        click("connectionTestButton");
        // With driver logs shown, driver lines appear with a "[d]" prefix, such as the STATUS
        // request that a connection test sends.
        waitForLog("[d] Sending: STATUS");
        check("showDriverLogsCheckBox", false);
        purchase("DIRECT");
        waitUntil(() -> !text("customerReceiptArea").isEmpty() && !text("cashierReceiptArea").isEmpty(), "the receipts");
        click("clearReceiptsButton");
        assertEquals("", text("cashierReceiptArea") + text("customerReceiptArea"));
        click("clearLogsButton");
        assertEquals("", text("logsArea"));
    }

    @Test
    void closingTheWindowClosesTheConnection() throws Exception {
        connect();
        assertTrue(fx(() -> {
            // The close request, the check that the window is hidden and showing it again all
            // happen in one FX call, so the shared stage stays available to later tests.
            stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST));
            boolean closed = !stage.isShowing();
            stage.show();
            return closed;
        }));
        click("connectionTestButton");
        // Code 9 is DRIVER_NOT_OPEN, which shows the close request also closed the driver
        // connection.
        waitForLog("Error on onTestConnectionClick: Error number: 9.");
    }

    @Test
    void lockedControlsChangeOnlyOnTheFxThread() throws Exception {
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        // Records, for each change to a disabled state, whether it ran on the FX thread.
        ChangeListener<Boolean> listener = (observable, was, now) -> onFxThread.add(Platform.isFxApplicationThread());
        Button open = node("openButton");
        Button perform = node("performTrxButton");
        connect();
        click("closeButton");
        check("lockUICheckBox", true);
        fxRun(() -> {
            open.disableProperty().addListener(listener);
            perform.disableProperty().addListener(listener);
        });
        // A second terminal process is used so that killing it leaves the shared terminal running.
        try (TerminalStandIn lost = new TerminalStandIn(Path.of(".."), 500)) {
            connect(lost.address());
            purchase("DUAL");
            answerDualDialog(null);
            waitForLog("Transaction finished");
            choose("trxModeMenu", "DIRECT");
            // Killing this terminal makes the next activation find a broken connection, which the
            // simulator answers by disconnecting and unlocking the UI.
            lost.close();
            type("timeoutField", "2000");
            click("activateTerminalButton");
            waitForLog("Simulator disconnected due to broken connection");
            waitUntil(() -> !disabled("openButton"), "the open button unlocked");
        } finally {
            // Listeners are removed and the lock turned off even on failure, so the shared window
            // goes back to its normal state.
            fxRun(() -> {
                open.disableProperty().removeListener(listener);
                perform.disableProperty().removeListener(listener);
            });
            check("lockUICheckBox", false);
        }
        // At least one change must have been recorded, and not one of them may have come from
        // another thread.
        assertFalse(onFxThread.isEmpty());
        assertFalse(onFxThread.contains(false), onFxThread.toString());
    }

    @Test
    void emptyAmountLogsTheErrorAndLeavesButtonsUsable() throws Exception {
        connect();
        check("lockUICheckBox", true);
        // An empty amount makes the transaction fail inside the simulator, and the lock must still
        // release the buttons afterwards.
        type("amountField", "");
        click("performTrxButton");
        waitForLog("Error handlePerformTransaction");
        waitUntil(() -> !disabled("performTrxButton") && !disabled("getLastTrxButton"), "the buttons unlocked");
        check("lockUICheckBox", false);
    }
}

/*
 * Drives a JavaFX form that collects ECR and POI settings and transaction inputs, passes them to a
 * static payment Driver, and writes the returned status, result fields, receipts and logs back
 * into the form. initialize builds a Logger that forwards driver messages onto the FX thread and
 * then creates the Driver, so it must run before any button handler. Terminal activation, terminal
 * update and transactions run on a new background thread and hand UI changes back with
 * Platform.runLater. In dual mode the transaction thread blocks inside onDualProcessing until a
 * dual window shown on the FX thread returns a new amount and merchant option. The isConnected
 * flag and the lockUI check box together decide which controls are enabled.
 */
package fr.garvivia.simulatordesktopapp.controller;

import fr.garvivia.driver.CardCapture;
import fr.garvivia.driver.CardData;
import fr.garvivia.driver.DccDetails;
import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.IntermediateTransactionResult;
import fr.garvivia.driver.LastTransactionResult;
import fr.garvivia.driver.MutableDualTransactionParams;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalStatus;
import fr.garvivia.driver.TransactionHandler;
import fr.garvivia.driver.TransactionMode;
import fr.garvivia.driver.TransactionParams;
import fr.garvivia.driver.TransactionResult;
import fr.garvivia.driver.TransactionStatus;
import fr.garvivia.driver.TransactionType;
import fr.garvivia.driver.exceptions.TransportConnectionBrokenException;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.simulatordesktopapp.logger.LogLevel;
import fr.garvivia.simulatordesktopapp.logger.MyLogger;
import fr.garvivia.simulatordesktopapp.result.DualTransactionData;
import fr.garvivia.simulatordesktopapp.result.DualTransactionResult;

import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * The public control fields are injected by the FXML loader by fx:id before initialize runs, so
 * none of them can be used earlier.
 */
public class SimulatorController implements Initializable {

    /*
    WINDOWS
     */
    public BorderPane appWindow;

    /*
    ECR CONFIG
     */
    public VBox ecrPoiBox;

    /**
     * These eight fields supply, in this order, the string arguments of EcrConfiguration in
     * openConnection; the printer flag comes from isPrinterAvailable instead.
     */
    public TextField ecrIdField;
    public TextField poiIdField;
    public TextField cashierIdField;
    public TextField providerIdField;
    public TextField appNameField;
    public TextField versionField;
    public TextField componentDescriptionField;
    public TextField operatorLanguageField;

    /**
     * Only displays the chosen option's text; the value actually sent to the driver is
     * isPrinterAvailable, set by the two menu items.
     */
    public MenuButton printerAvailableMenu;

    /**
     * Wired in setUpPrinterMenu, where each item copies its own text into printerAvailableMenu and
     * sets the flag.
     */
    public MenuItem printerYesOption;
    public MenuItem printerNoOption;

    /*
    POI CONFIG
    */
    public TextField addressField;
    /**
     * Parsed with Integer.parseInt in openConnection together with tc1Field and tc2Field; an empty
     * or non-numeric value makes openConnection log the error and return false without calling the
     * driver.
     */
    public TextField maxMessageSizeField;
    public TextField tc1Field;
    public TextField tc2Field;

    /**
     * While the lockUI box is checked, setUIOnConnection keeps these two opposite: open is enabled
     * only when disconnected and close only when connected.
     */
    public Button openButton;
    public Button closeButton;

    /*
    INPUT PARAMS
     */
    public MenuButton trxTypeMenu;
    /**
     * Shows the chosen mode's text; performTransaction sends the transactionMode field, not this
     * text.
     */
    public MenuButton trxModeMenu;

    /**
     * Wired in setUpTypeMenu and setUpModeMenu to update both the menu text and the matching enum
     * field.
     */
    public MenuItem trxTypePurchaseOption;
    public MenuItem trxTypeRefundOption;
    public MenuItem trxModeDirectOption;
    public MenuItem trxModeDualOption;

    /**
     * The three amount fields are parsed with Long.parseLong in performTransaction, so tip and
     * cashback must also hold a number such as "0"; an empty field throws and no transaction is
     * sent.
     */
    public TextField amountField;
    public TextField amountTipField;
    public TextField amountCashbackField;
    public TextField ecrTrxIdField;
    public TextField trxReferenceField;
    /**
     * Parsed as an int in performTransaction; the remaining fields are passed as raw text.
     */
    public TextField currencyField;
    public TextField cashierIdTrxField;
    public TextField merchantOptionField;

    /*
    ACTION BUTTONS
    */
    public Button performTrxButton;
    /**
     * Under lockUI, handleTransactionButton enables this only while a transaction is running, the
     * opposite of performTrxButton.
     */
    public Button abortTrxButton;
    /**
     * updateUIView disables these buttons when the lockUI box is checked and re-enables them when
     * it is cleared.
     */
    public Button getCardDataButton;
    public Button abortGetCardDataButton;
    public Button getLastTrxButton;
    public Button cancelTrxButton;
    public Button pinChangeButton;
    public Button abortPinChangeButton;
    public Button checkTrxButton;
    public Button balanceInquiryButton;

    /*
    ACTIVATE OR UPDATE TERMINAL
    */
    public TextField timeoutField;

    /**
     * Both read timeoutField as milliseconds; setUIOnConnection enables them only while connected
     * when the lockUI box is checked.
     */
    public Button activateTerminalButton;
    public Button updateTerminalButton;

    /*
    GENERAL SETTINGS
    */
    public Button loadSettingsButton;
    /**
     * updateUIView disables the save and load buttons when the lockUI box is checked; clear and
     * example follow the connection state instead.
     */
    public Button saveSettingsButton;
    public Button clearSettingsButton;
    public Button exampleSettingsButton;
    public CheckBox saveSettingsOnExitCheckBox;

    /*
    CONNECTION TEST
    */
    public TextField generalStatusField;
    /**
     * Filled by onTestConnectionClick from the TerminalStatus returned by the driver.
     */
    public TextField serialNumberField;
    public TextField pendingTrxField;

    /**
     * Enabled by setUIOnConnection only while connected, when the lockUI box is checked.
     */
    public Button connectionTestButton;

    /*
    MISC BUTTONS
     */
    public CheckBox autoClearLogsCheckBox;
    public CheckBox autoClearReceiptsCheckBox;
    /**
     * Gates every enable or disable done by handleTransactionButton and setUIOnConnection; its
     * change listener also calls updateUIView.
     */
    public CheckBox lockUICheckBox;
    /**
     * Read by the driver logger each time a message is appended, so toggling it affects only later
     * driver messages.
     */
    public CheckBox showDriverLogsCheckBox;
    public CheckBox autoScrollLogsCheckBox;
    public CheckBox logLinesLimitCheckBox;

    /**
     * Plain handlers clear the areas directly; clearing receipts empties both receipt areas at
     * once.
     */
    public Button clearLogsButton;
    public Button clearReceiptsButton;
    public Button saveLogsButton;
    public Button copyLogsButton;

    /*
    DEBUG OPTIONS
    */
    public TextField debugOptionsField;

    /**
     * Disabled by updateUIView when the lockUI box is checked.
     */
    public Button setDebugOptionsButton;

    /*
    TRX PARAMS RESULT FIELDS
    */
    public TextField trxTypeResultField;
    /**
     * Filled by showTransactionResult from the final transaction params returned by the driver,
     * which in dual mode can differ from the input fields.
     */
    public TextField trxModeResultField;
    public TextField amountResultField;
    public TextField amountTipResultField;
    public TextField amountCashbackResultField;
    public TextField ecrTrxIdResultField;
    public TextField currencyResultField;
    public TextField cashierIdResultField;
    public TextField merchantOptionResultField;

    /**
     * Set from the result itself rather than from the transaction params.
     */
    public TextField terminalTrxIdResultField;

    /*
    CARD DATA FIELDS
    */
    public TextField cardCaptureResultField;
    /**
     * These stay empty after prepareTransactionView when the result carries no card data.
     */
    public TextField extractedPanResultField;
    public TextField panSequenceNumberResultField;
    public TextField binResultField;
    public TextField loyaltyIdResultField;
    public TextField loyaltyErrorFlagResultField;
    public TextField schemaResultField;
    public TextField appIdResultField;

    /*
    DCC DETAILS FIELDS
    */
    public TextField dccOfferedResultField;
    /**
     * Left empty when the result has no DCC details.
     */
    public TextField dccUsedResultField;
    public TextField dccAmountResultField;
    public TextField dccCurrencyResultField;

    /*
    OTHER FIELDS
    */
    public TextField statusResultField;
    /**
     * Filled for every shown result, unlike the card data and DCC groups.
     */
    public TextField responseCodeResultField;
    public TextField authorizationCodeResultField;
    public TextField signatureRequiredResultField;
    public TextField forcedOfflineResultField;
    public TextField privateDataResultField;
    public TextField issuerOptionResultField;
    public TextField parBankResultField;
    public TextField merchantIdResultField;
    public TextField terminalIdResultField;

    /*
    LAST TRX FIELD
    */
    public TextField lastTrxStateResultField;
    /*
    TEXT AREAS
    */
    public TextArea cashierReceiptArea;
    /**
     * Receipts are appended under a timestamp header and never replaced, so they accumulate until
     * cleared.
     */
    public TextArea customerReceiptArea;
    /**
     * Target of both MyLogger and the driver logger built in initialize.
     */
    public TextArea logsArea;

    /*
    PANES
    */
    public GridPane ecrConfigPane;
    /**
     * getAllFields and getAllButtons look only at the direct children of these panes.
     */
    public GridPane poiConfigPane;
    public GridPane inputParamsPane;
    public GridPane actionButtonsPane;
    public GridPane activateUpdatePane;
    public GridPane settingsPane;
    public GridPane connectionTestPane;
    public GridPane miscButtonsPane;
    public GridPane debugOptionsPane;
    public GridPane trxParamsResultPane;
    public GridPane cardDataResultPane;
    public GridPane dccDetailsResultPane;
    public GridPane otherResultPane;
    public GridPane lastTrxResultPane;

    /*
    OTHER
    */
    public HBox connectionButtons;
    /**
     * No method here reads this container.
     */
    public VBox resultFields;

    // Transaction data
    private TransactionType transactionType = TransactionType.PURCHASE;
    /**
     * Defaults match the menu defaults and are changed only by the menu items and
     * onLoadExampleSettingsClick.
     */
    private TransactionMode transactionMode = TransactionMode.DIRECT;

    /**
     * This flag, not the menu text, is what openConnection sends in EcrConfiguration.
     */
    private boolean isPrinterAvailable = true;

    /**
     * Static so it stays reachable from static code; reassigned on every initialize.
     */
    private static Logger logger;

    /**
     * Static so that closeConnectionOnExit can reach it without a controller instance; it is null
     * until initialize runs.
     */
    private static Driver driver;

    /**
     * Used from both the FX thread and worker threads for all controller log lines.
     */
    private static MyLogger myLogger;

    /**
     * Written only by handleConnectionState; updateUIView reads it to reapply the connection
     * layout when the lockUI box is checked again.
     */
    private static boolean isConnected = false;

    /**
     * Written into lastTrxStateResultField for performed transactions, where a last-transaction
     * state does not apply.
     */
    private final String NOT_APPLICABLE_FIELD = "<NOT APPLICABLE>";

    /**
     * Runs once after FXML injection; the logger must exist before the Driver is created because
     * Driver.createInstance receives it.
     */
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        myLogger = MyLogger.getInstance(logsArea);
        // Driver messages can arrive off the FX thread, so each append is queued with
        // Platform.runLater and checks the driver-logs box at that moment.
        logger = (logLevel, message) -> Platform.runLater(() -> {
            if (showDriverLogsCheckBox.isSelected()) {
                logsArea.appendText("[" + logLevel.label + "] " + message + "\n");
            }
        });
        // Replaces any Driver held in the static field with one bound to this controller's logger.
        driver = Driver.createInstance(logger);
        // Registers the menu and check box handlers last, after the controls are injected and the
        // driver exists.
        setUpMenuOptions();
    }

    /**
     * Listener for open connection onAction event
     */
    @FXML
    protected void onOpenConnectionClick() {
        // The UI switches to the connected layout only on success, so after a failure the settings
        // stay editable for correction.
        if (openConnection()) {
            handleConnectionState(true);
        }
    }

    /**
     * Listener for close connection onAction event
     */
    @FXML
    protected void onCloseConnectionClick() {
        // On a broken connection closeConnection already switches the UI to disconnected and
        // returns false, so the state is not set twice.
        if (closeConnection()) {
            handleConnectionState(false);
        }
    }

    /**
     * Listener for connection test onAction event
     */
    @FXML
    protected void onTestConnectionClick() {
        // Called directly on the FX thread, so the window waits until testConnection returns.
        try {
            TerminalStatus terminalStatus = driver.testConnection();
            generalStatusField.setText(terminalStatus.getGeneralStatus().name());
            serialNumberField.setText(terminalStatus.getSerialNumber());
            // The pending count is a number and is shown through String.valueOf.
            pendingTrxField.setText(String.valueOf(terminalStatus.getPendingTransactions()));
            myLogger.log(LogLevel.DEBUG, "Connection tested: " + terminalStatus.getGeneralStatus());
        } catch (TransportConnectionBrokenException e) {
            myLogger.log(LogLevel.DEBUG, "Error on onTestConnectionClick: Simulator disconnected due to broken connection");
            // Already on the FX thread, so the disconnected layout is applied directly.
            handleConnectionState(false);
        } catch (Exception e) {
            myLogger.log(LogLevel.DEBUG, "Error on onTestConnectionClick: " + e.getMessage());
        }
    }

    /**
     * Listener for activate terminal onAction event
     */
    @FXML
    protected void onActivateTerminalClick() {
        // A new thread keeps the FX thread responsive while the terminal is activated for up to
        // the given timeout.
        new Thread(() -> {
            try {
                // The field holds milliseconds, so "5000" gives a five-second timeout; a
                // non-numeric value throws before the driver is called and is logged by the
                // generic catch.
                Duration timeout = Duration.ofMillis(Long.parseLong(timeoutField.getText()));
                myLogger.log(LogLevel.DEBUG, "Activating terminal...");
                driver.activateTerminal(timeout);
                myLogger.log(LogLevel.DEBUG, "Terminal activation finished");
            } catch (TransportConnectionBrokenException e) {
                myLogger.log(LogLevel.DEBUG, "Error on onActivateTerminalClick: Simulator disconnected due to broken connection");
                // This runs on the worker thread, so the UI change is queued onto the FX thread.
                Platform.runLater(() -> handleConnectionState(false));
            } catch (Exception e) {
                myLogger.log(LogLevel.ERROR, "Error on onActivateTerminalClick: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Listener for update terminal onAction event
     */
    @FXML
    protected void onUpdateTerminalClick() {
        // Same threading and timeout handling as activation, but calls updateTerminal.
        new Thread(() -> {
            try {
                Duration timeout = Duration.ofMillis(Long.parseLong(timeoutField.getText()));
                myLogger.log(LogLevel.DEBUG, "Updating terminal...");
                driver.updateTerminal(timeout);
                myLogger.log(LogLevel.DEBUG, "Terminal update finished");
            } catch (TransportConnectionBrokenException e) {
                myLogger.log(LogLevel.DEBUG, "Error on onUpdateTerminalClick: Simulator disconnected due to broken connection");
                Platform.runLater(() -> handleConnectionState(false));
            } catch (Exception e) {
                myLogger.log(LogLevel.ERROR, "Error on onUpdateTerminalClick: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Listener for perform transaction onAction event
     */
    @FXML
    protected void onPerformTransactionClick() {
        // Result fields are cleared and transaction buttons locked on the FX thread before the
        // worker starts, so stale values never sit beside a new run.
        prepareTransactionView();
        handleTransactionButton(true);
        new Thread(() -> {
            TransactionResult transactionResult = performTransaction();
            // The result is shown on the FX thread; buttons unlock even when performTransaction
            // returned null after a failure.
            Platform.runLater(() -> {
                if (transactionResult != null) {
                    handleTransactionResult(transactionResult);
                }
                handleTransactionButton(false);
            });
        }).start();
    }

    /**
     * Listener for abort transaction onAction event
     */
    @FXML
    protected void onAbortTransactionClick() {
        try {
            // Can be called from the FX thread by the button or from the transaction thread by
            // handleDualParamsResult.
            driver.abortProcessingTransaction();
            // Buttons are unlocked as soon as the abort request returns, without waiting for the
            // transaction thread to end. This handler also runs on the transaction thread after
            // the dual window, so the buttons are changed on the FX thread.
            Platform.runLater(() -> handleTransactionButton(false));
            myLogger.log(LogLevel.DEBUG, "Transaction aborted by user");
        } catch (TransportConnectionBrokenException e) {
            myLogger.log(LogLevel.ERROR, "Error on onAbortTransactionClick: Simulator disconnected due to broken connection");
            Platform.runLater(() -> handleConnectionState(false));
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on onAbortTransactionClick: " + e.getMessage());
        }
    }

    /**
     * Listener for get last transaction onAction event
     */
    @FXML
    protected void onGetLastTransactionClick() {
        try {
            // Any NullPointerException in this block, for example when the driver has no last
            // transaction, is reported below as no transaction found.
            LastTransactionResult lastTransactionResult = driver.getLastTransaction();
            TransactionResult transactionResult = lastTransactionResult.getTransactionResult();
            // Clears and re-enables all result fields, including the last-state field a previous
            // performed transaction disabled.
            prepareTransactionView();
            // Passing false puts the buttons into the idle layout when the lockUI box is checked.
            handleTransactionButton(false);
            // Show result
            showTransactionResult(transactionResult, true);
            lastTrxStateResultField.setText(lastTransactionResult.getLastTransactionState().name());
            showTransactionReceipts(transactionResult);
        } catch (NullPointerException e) {
            myLogger.log(LogLevel.ERROR, "No transaction found");
        } catch (TransportConnectionBrokenException e) {
            myLogger.log(LogLevel.ERROR, "Error on onGetLastTransactionClick: Simulator disconnected due to broken connection");
            handleConnectionState(false);
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on onGetLastTransactionClick: " + e.getMessage());
        }
    }

    /**
     * Listener for load example settings onAction event
     */
    @FXML
    protected void onLoadExampleSettingsClick() {
        ecrIdField.setText("123");
        poiIdField.setText("321");
        cashierIdField.setText("456");
        providerIdField.setText("ExampleProvider");
        appNameField.setText("ECR Simulator");
        versionField.setText("1.0.0");
        operatorLanguageField.setText("PL");
        // Text and flag are set together because the menu text alone is never sent to the driver.
        printerAvailableMenu.setText("Yes");
        isPrinterAvailable = true;
        addressField.setText("192.168.42.129:7778");
        maxMessageSizeField.setText("32768");
        tc1Field.setText("1000");
        tc2Field.setText("2000");
        // The enum fields are set alongside the menu text because performTransaction reads only
        // the enum fields.
        trxTypeMenu.setText(TransactionType.PURCHASE.name());
        transactionType = TransactionType.PURCHASE;
        trxModeMenu.setText(TransactionMode.DIRECT.name());
        transactionMode = TransactionMode.DIRECT;
        // componentDescriptionField, trxReferenceField and merchantOptionField are not touched and
        // keep whatever they held.
        amountField.setText("1234");
        amountTipField.setText("0");
        amountCashbackField.setText("0");
        ecrTrxIdField.setText("123");
        currencyField.setText("978");
        cashierIdTrxField.setText("666");
        myLogger.log(LogLevel.DEBUG, "Example settings loaded");
    }

    /**
     * Listener for clear settings onAction event
     */
    @FXML
    protected void onClearSettingsClick() {
        // Only TextFields directly inside these panes are cleared; menu selections and the
        // printer, type and mode fields keep their values.
        List<GridPane> settingsPanes = List.of(ecrConfigPane, poiConfigPane, inputParamsPane, activateUpdatePane);
        getAllFields(settingsPanes).forEach(TextInputControl::clear);
        myLogger.log(LogLevel.DEBUG, "Settings cleared");
    }

    /**
     * Listener for clear receipts click onAction event
     */
    @FXML
    protected void onClearReceiptsClick() {
        clearReceiptsView();
    }

    /**
     * Listener for clear logs onAction event
     */
    @FXML
    protected void onClearLogsClick() {
        logsArea.clear();
    }

    /**
     * Sends openConnection operation to driver
     * @return True if successful otherwise false
     */
    private boolean openConnection() {
        try {
            // Field text is passed through as it stands, so empty fields reach the driver as empty
            // strings.
            EcrConfiguration ecrConfiguration = new EcrConfiguration(
                    ecrIdField.getText(),
                    poiIdField.getText(),
                    cashierIdField.getText(),
                    providerIdField.getText(),
                    appNameField.getText(),
                    versionField.getText(),
                    componentDescriptionField.getText(),
                    operatorLanguageField.getText(),
                    isPrinterAvailable
            );
            // Each numeric field is parsed here; the first parse failure aborts before the driver
            // sees anything.
            PoiConfiguration poiConfiguration = new PoiConfiguration(
                    addressField.getText(),
                    Integer.parseInt(maxMessageSizeField.getText()),
                    Integer.parseInt(tc1Field.getText()),
                    Integer.parseInt(tc2Field.getText())
            );
            // Only when this call returns does the method report success.
            driver.openConnection(ecrConfiguration, poiConfiguration);
            myLogger.log(LogLevel.DEBUG, "Connection opened");
            return true;
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on openConnection: " + e.getMessage());
        }
        return false;
    }

    /**
     * Sends closeConnection operation to driver
     * @return True if successful otherwise false
     */
    private boolean closeConnection() {
        try {
            driver.closeConnection();
            myLogger.log(LogLevel.DEBUG, "Connection closed");
            return true;
        } catch (TransportConnectionBrokenException e) {
            myLogger.log(LogLevel.ERROR, "Error on closeConnection: Simulator already disconnected due to broken connection");
            // Treats a broken connection as already closed and applies the disconnected layout
            // here, then still returns false.
            handleConnectionState(false);
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on closeConnection: " + e.getMessage());
        }
        return false;
    }

    /**
     * Static so application shutdown can call it without the controller; it relies on initialize
     * having set driver and myLogger.
     */
    public static void closeConnectionOnExit() {
        try {
            driver.closeConnection();
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on closeConnectionOnExit: " + e.getMessage());
        }
    }

    /**
     * Sends performTransaction operation to driver
     * @return Transaction result if successful otherwise null
     */
    private TransactionResult performTransaction() {
        try {
            // Runs on the transaction thread and reads the form fields from there; a parse error
            // is caught below and the method returns null.
            TransactionParams transactionParams = new TransactionParams(
                    transactionType,
                    transactionMode,
                    Long.parseLong(amountField.getText()),
                    Long.parseLong(amountTipField.getText()),
                    Long.parseLong(amountCashbackField.getText()),
                    ecrTrxIdField.getText(),
                    trxReferenceField.getText(),
                    Integer.parseInt(currencyField.getText()),
                    cashierIdTrxField.getText(),
                    merchantOptionField.getText()
            );

            // Callbacks report progress into the log; onDualProcessing is the only one that can
            // change the transaction.
            TransactionHandler transactionHandler = new TransactionHandler() {
                @Override
                public void onTransactionStarted() {
                    // Type and mode are read from the controller fields at callback time, not from
                    // transactionParams.
                    myLogger.log(LogLevel.DEBUG, "Transaction started -> type: " + transactionType + " mode: " + transactionMode);
                }

                @Override
                public void onTransactionStatus(TransactionStatus status) {
                    myLogger.log(LogLevel.DEBUG, "onTransactionStatus: " + status.name());
                }

                @Override
                public void onDualProcessing(IntermediateTransactionResult intermediateTransactionResult, MutableDualTransactionParams mutableDualTransactionParams) {
                    myLogger.log(LogLevel.DEBUG, "onDualProcessing -> amount: " + mutableDualTransactionParams.getAmount());
                    // Filled by openDualParamsWindow; it stays empty if the window failed or the
                    // wait was interrupted.
                    AtomicReference<DualTransactionResult> resultHolder = new AtomicReference<>();
                    DualTransactionData dualTransactionData = DualTransactionData.getInstance();
                    // For example an amount of 1234 is stored as the string "1234" in the shared
                    // DualTransactionData, which handleTransactionResult clears after a
                    // transaction with a result.
                    String originalAmount = String.valueOf(mutableDualTransactionParams.getAmount());
                    String merchantOption = mutableDualTransactionParams.getMerchantOption();
                    dualTransactionData.setOriginalAmount(originalAmount);
                    dualTransactionData.setMerchantOption(merchantOption);
                    // Blocks this transaction thread until the dual window has closed on the FX
                    // thread.
                    openDualParamsWindow(resultHolder);
                    // Applies the window's choice to the mutable params before this callback
                    // returns to the driver.
                    handleDualParamsResult(resultHolder.get(), mutableDualTransactionParams);
                }
            };
            // Returns the final result after any handler callbacks, and onPerformTransactionClick
            // displays it on the FX thread.
            return driver.processTransaction(transactionParams, transactionHandler);
        } catch (TransportConnectionBrokenException e) {
            myLogger.log(LogLevel.ERROR, "Error on performTransaction: Simulator disconnected due to broken connection");
            // Queued onto the FX thread because this method runs on the transaction thread.
            Platform.runLater(() -> handleConnectionState(false));
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error handlePerformTransaction: " + e.getMessage());
        }
        // null tells the caller there is nothing to display, so it only unlocks the buttons.
        return null;
    }

    /**
     * Parses and displays transaction result from driver
     * @param transactionResult Transaction result
     */
    private void handleTransactionResult(TransactionResult transactionResult) {
        // Runs on the FX thread; fields are filled before receipts are appended.
        myLogger.log(LogLevel.DEBUG, "Transaction finished");
        showTransactionResult(transactionResult, false);
        showTransactionReceipts(transactionResult);
        // Clear dual transaction params
        DualTransactionData.getInstance().clear();
    }

    /**
     * Set and display result of DualTransactionController
     * @param result Dual transaction result
     * @param mutableDualTransactionParams Data which will be updated
     */
    private void handleDualParamsResult(DualTransactionResult result, MutableDualTransactionParams mutableDualTransactionParams) {
        // OK copies the new amount and merchant options into the params; ABORT and NOT_DEFINED
        // both send an abort to the driver from this transaction thread.
        switch (result.getResult()) {
            case RESULT_OK:
                myLogger.log(LogLevel.DEBUG, "DualResult OK -> new amount: " + result.getAmount() + " merchantOptions: " + result.getMerchantOptions());
                // Values come straight from the dual window result without further checks here.
                mutableDualTransactionParams.setAmount(result.getAmount());
                mutableDualTransactionParams.setMerchantOption(result.getMerchantOptions());
                break;
            case RESULT_ABORT:
                myLogger.log(LogLevel.DEBUG, "DualResult ABORT");
                // Reuses the button handler, which also unlocks the transaction buttons through
                // Platform.runLater.
                onAbortTransactionClick();
                break;
            case NOT_DEFINED:
                myLogger.log(LogLevel.DEBUG, "DualResult NOT_DEFINED");
                // An undefined result, such as a window closed without a choice, is handled
                // exactly like an explicit abort.
                onAbortTransactionClick();
                break;
        }
    }

    /**
     * Opens the dual transaction window on the FX thread and waits until it is closed <br>
     * The result is stored in the given holder
     */
    private void openDualParamsWindow(AtomicReference<DualTransactionResult> resultHolder) {
        try {
            // A fresh controller is created for every dual callback, so nothing carries over
            // between windows.
            DualTransactionController dualController = new DualTransactionController();
            // A count of one lets the transaction thread wait until the FX runnable below has
            // finished.
            CountDownLatch latch = new CountDownLatch(1);

            // The window has to be created on the FX thread, while the caller is the transaction
            // thread.
            Platform.runLater(() -> {
                try {
                    // Create and show window
                    DualTransactionResult dualResult =
                            dualController.showDualTransaction(appWindow.getScene().getWindow());

                    resultHolder.set(dualResult);

                } catch (Exception e) {
                    myLogger.log(LogLevel.ERROR, "Error in DualTransactionController: " + e.getMessage());
                } finally {
                    // Counting down in finally releases the waiting thread even when the window
                    // throws, leaving the holder empty.
                    latch.countDown();
                }
            });
            // Must never be reached on the FX thread, because the queued runnable could then never
            // run.
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the transaction thread can still see it after this
            // method returns.
            Thread.currentThread().interrupt();
            myLogger.log(LogLevel.ERROR, "Interrupted while waiting for dual transaction result.");
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error onDualProcessing: " + e.getMessage());
        }
    }

    /**
     * Displays transaction result from driver
     * @param transactionResult Transaction result
     * @param isLastTransaction True if getLastTransaction occurred
     */
    private void showTransactionResult(TransactionResult transactionResult, boolean isLastTransaction) {
        // Used for both performed and last transactions, always on the FX thread.
        try {
            // Fill transaction params fields with ones which have been used for the transaction
            TransactionParams transactionParams = transactionResult.getFinalTransactionParams();
            // The final params come from the driver, so in dual mode the amount shown can differ
            // from the amount entered.
            trxTypeResultField.setText(transactionParams.getType().name());
            trxModeResultField.setText(transactionParams.getMode().name());
            amountResultField.setText(String.valueOf(transactionParams.getAmount()));
            amountTipResultField.setText(String.valueOf(transactionParams.getAmountTip()));
            amountCashbackResultField.setText(String.valueOf(transactionParams.getAmountCashback()));
            ecrTrxIdResultField.setText(transactionParams.getEcrTransactionId());
            currencyResultField.setText(String.valueOf(transactionParams.getCurrency()));
            cashierIdResultField.setText(transactionParams.getCashierId());
            merchantOptionResultField.setText(transactionParams.getMerchantOption());
            terminalTrxIdResultField.setText(transactionResult.getTerminalTransactionId());
            // Fill card data fields
            CardData cardData = transactionResult.getCardData();
            // When card data is null the card fields keep the empty values set by
            // prepareTransactionView.
            if (cardData != null) {
                CardCapture cardCapture = cardData.getCardCapture();
                // Capture mode can be null on its own while the other card values are still shown.
                if (cardCapture != null) {
                    cardCaptureResultField.setText(cardCapture.name());
                }
                extractedPanResultField.setText(cardData.getExtractedPan());
                panSequenceNumberResultField.setText(cardData.getPanSequenceNumber());
                binResultField.setText(cardData.getBankId());
                loyaltyIdResultField.setText(cardData.getLoyaltyId());
                // Boolean values are shown as "true" or "false" via String.valueOf.
                loyaltyErrorFlagResultField.setText(String.valueOf(cardData.isLoyaltyErrorFlag()));
                schemaResultField.setText(cardData.getSchema());
                appIdResultField.setText(cardData.getApplicationId());
            }
            // Fill DCC details fields
            DccDetails dccDetails = transactionResult.getDccDetails();
            // Without DCC details the four DCC fields stay empty.
            if (dccDetails != null) {
                dccOfferedResultField.setText(String.valueOf(dccDetails.isDccOffered()));
                dccUsedResultField.setText(String.valueOf(dccDetails.isDccUsed()));
                dccAmountResultField.setText(String.valueOf(dccDetails.getDccAmount()));
                dccCurrencyResultField.setText(String.valueOf(dccDetails.getDccCurrency()));
            }
            // Fill other fields
            statusResultField.setText(transactionResult.getStatus().name());
            // Text values from the result are shown as they come.
            responseCodeResultField.setText(transactionResult.getResponseCode());
            authorizationCodeResultField.setText(transactionResult.getAuthorizationCode());
            signatureRequiredResultField.setText(String.valueOf(transactionResult.isSignatureRequired()));
            forcedOfflineResultField.setText(String.valueOf(transactionResult.isForcedOffline()));
            privateDataResultField.setText(transactionResult.getPrivateData());
            issuerOptionResultField.setText(transactionResult.getIssuerOption());
            parBankResultField.setText(transactionResult.getParBank());
            merchantIdResultField.setText(transactionResult.getMerchantId());
            terminalIdResultField.setText(transactionResult.getTerminalId());
            // Last transaction state is only applicable for getLastTransaction
            if (!isLastTransaction) {
                // The field is also disabled; prepareTransactionView enables it again before the
                // next result.
                lastTrxStateResultField.setText(NOT_APPLICABLE_FIELD);
                lastTrxStateResultField.setDisable(true);
            }
        } catch (NullPointerException e) {
            // A null part stops filling at that point; fields already set keep their values and
            // the rest stay empty.
            myLogger.log(LogLevel.ERROR, "Null value on result: " + e.getMessage());
        } catch (Exception e) {
            myLogger.log(LogLevel.ERROR, "Error on showTransactionResult: " + e.getMessage());
        }
    }

    /**
     * Displays transaction receipts
     * @param transactionResult Transaction result
     */
    private void showTransactionReceipts(TransactionResult transactionResult) {
        // Both receipts receive the same timestamp so they can be matched.
        String currentTime = getCurrentDateAndTime();
        String cashierReceipt = transactionResult.getCashierReceipt();
        String customerReceipt = transactionResult.getCustomerReceipt();
        if (cashierReceipt != null) {
            // For example a cashier receipt "OK" is appended as a newline, the header line with
            // the timestamp between hash marks and tabs, a blank line, then "OK".
            cashierReceiptArea.appendText(String.format("\n####\t%s\t####\n\n%s", currentTime, cashierReceipt));
        }
        if (customerReceipt != null) {
            customerReceiptArea.appendText(String.format("\n####\t%s\t####\n\n%s", currentTime, customerReceipt));
        }
    }

    /**
     * Prepares views before performing new transaction <br>
     * Enables all fields written to transaction result and clears them
     */
    private void prepareTransactionView() {
        // Covers every result group, including the last-transaction field that may have been
        // disabled.
        List<GridPane> resultPanes = List.of(trxParamsResultPane, cardDataResultPane, dccDetailsResultPane, otherResultPane, lastTrxResultPane);
        getAllFields(resultPanes).forEach(textField -> {
            textField.setDisable(false);
            textField.clear();
        });
    }

    /**
     * Locks and unlocks the performTrx, abortTrx and getLastTrx buttons
     * @param isDisabled True while a transaction is in progress
     */
    public void handleTransactionButton(boolean isDisabled) {
        // With the lockUI box checked, true disables perform and last-transaction and enables
        // abort; false does the reverse. With the box unchecked nothing changes.
        if (lockUICheckBox.isSelected()) {
            performTrxButton.setDisable(isDisabled);
            getLastTrxButton.setDisable(isDisabled);
            abortTrxButton.setDisable(!isDisabled);
        }
    }

    /**
     * Clears receipt view fields
     */
    private void clearReceiptsView() {
        // Receipts are cleared only here, never by a new transaction.
        cashierReceiptArea.clear();
        customerReceiptArea.clear();
    }

    /**
     * Retrieves all fields from each pane
     * @param panes List of panes to process
     * @return List of all TextField objects
     */
    private List<TextField> getAllFields(List<GridPane> panes) {
        // Controls inside nested containers within a pane are not found.
        return panes.stream()
                .flatMap(pane -> pane.getChildren().stream())
                .filter(node -> node instanceof TextField)
                .map(node -> (TextField) node)
                .collect(Collectors.toList());
    }

    /**
     * Retrieves all buttons from each pane
     * @param panes List of panes to process
     * @return List of all Button objects
     */
    private List<Button> getAllButtons(List<GridPane> panes) {
        // Same direct-children rule as getAllFields, but keeps Buttons.
        return panes.stream()
                .flatMap(pane -> pane.getChildren().stream())
                .filter(node -> node instanceof Button)
                .map(node -> (Button) node)
                .collect(Collectors.toList());
    }

    /**
     * Sets different view state on driver connection according to if it is connected
     */
    private void handleConnectionState(boolean connectionState) {
        // The flag is recorded even when the lockUI box leaves the controls unchanged, so checking
        // the box later applies the right layout.
        setUIOnConnection(connectionState);
        isConnected = connectionState;
    }

    /**
     * Locks or unlocks the UI according to connection state
     * @param isConnected True if the driver is connected
     */
    private void setUIOnConnection(boolean isConnected) {
        // Does nothing while the lockUI box is clear; the state is then applied later through
        // updateUIView.
        if (lockUICheckBox.isSelected()) {
            List<GridPane> ecrConfigPanes = List.of(ecrConfigPane, poiConfigPane);
            // Connection settings are frozen while connected so the configuration in use cannot be
            // edited.
            getAllFields(ecrConfigPanes).forEach(textField -> textField.setDisable(isConnected));
            printerAvailableMenu.setDisable(isConnected);
            openButton.setDisable(isConnected);
            closeButton.setDisable(!isConnected);
            performTrxButton.setDisable(!isConnected);
            getLastTrxButton.setDisable(!isConnected);
            activateTerminalButton.setDisable(!isConnected);
            updateTerminalButton.setDisable(!isConnected);
            clearSettingsButton.setDisable(isConnected);
            exampleSettingsButton.setDisable(isConnected);
            connectionTestButton.setDisable(!isConnected);
        }
    }

    /**
     * Locks or unlocks the UI according to driver state on lockUI checkbox
     * @param isChecked True if the lockUI checkbox is selected
     */
    private void updateUIView(boolean isChecked) {
        if (isChecked) {
            // Reapplies the layout for the recorded connection state, then disables the buttons
            // that this layout does not manage.
            setUIOnConnection(isConnected);
            abortTrxButton.setDisable(true);
            getCardDataButton.setDisable(true);
            abortGetCardDataButton.setDisable(true);
            cancelTrxButton.setDisable(true);
            pinChangeButton.setDisable(true);
            abortPinChangeButton.setDisable(true);
            checkTrxButton.setDisable(true);
            balanceInquiryButton.setDisable(true);
            saveLogsButton.setDisable(true);
            copyLogsButton.setDisable(true);
            setDebugOptionsButton.setDisable(true);
            saveSettingsButton.setDisable(true);
            loadSettingsButton.setDisable(true);
            myLogger.log(LogLevel.DEBUG, "UI locked according to driver state");
        } else {
            // Enables every direct-child Button in these panes, then explicitly enables the open,
            // close and connection-test buttons.
            List<GridPane> actionButtons = List.of(poiConfigPane, actionButtonsPane, activateUpdatePane, settingsPane, connectionTestPane, miscButtonsPane, debugOptionsPane);
            getAllButtons(actionButtons).forEach(button -> button.setDisable(false));
            openButton.setDisable(false);
            closeButton.setDisable(false);
            connectionTestButton.setDisable(false);
            myLogger.log(LogLevel.DEBUG, "UI unlocked according to driver state");
        }
    }

    /**
     * Initializes every menu option
     */
    private void setUpMenuOptions() {
        // Called once from initialize, after the controls have been injected.
        setUpPrinterMenu();
        setUpTypeMenu();
        setUpModeMenu();
        setUpCheckBoxes();
    }

    /**
     * Initializes menu for printer available option
     */
    private void setUpPrinterMenu() {
        // Each item copies its own label into the menu and sets the flag that openConnection
        // sends.
        printerYesOption.setOnAction(actionEvent -> {
            printerAvailableMenu.setText(printerYesOption.getText());
            isPrinterAvailable = true;
        });
        printerNoOption.setOnAction(actionEvent -> {
            printerAvailableMenu.setText(printerNoOption.getText());
            isPrinterAvailable = false;
        });
    }

    /**
     * Initializes menu for transaction type option
     */
    private void setUpTypeMenu() {
        // Purchase and refund set both the visible text and the transactionType read by
        // performTransaction.
        trxTypePurchaseOption.setOnAction(actionEvent -> {
            trxTypeMenu.setText(trxTypePurchaseOption.getText());
            transactionType = TransactionType.PURCHASE;
        });
        trxTypeRefundOption.setOnAction(actionEvent -> {
            trxTypeMenu.setText(trxTypeRefundOption.getText());
            transactionType = TransactionType.REFUND;
        });
    }

    /**
     * Initializes menu for transaction mode option
     */
    private void setUpModeMenu() {
        // Choosing DUAL is what lets the driver call onDualProcessing during a transaction.
        trxModeDirectOption.setOnAction(actionEvent -> {
            trxModeMenu.setText(trxModeDirectOption.getText());
            transactionMode = TransactionMode.DIRECT;
        });
        trxModeDualOption.setOnAction(actionEvent -> {
            trxModeMenu.setText(trxModeDualOption.getText());
            transactionMode = TransactionMode.DUAL;
        });
    }

    /**
     * Initialize listeners for check boxes
     */
    private void setUpCheckBoxes() {
        // The listener fires only on a change, so the box's state at startup is not applied until
        // it is toggled.
        lockUICheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> updateUIView(newValue));
    }

    /**
     * Retrieves current date and time as string
     * @return Date and time String
     */
    private String getCurrentDateAndTime() {
        LocalDateTime now = LocalDateTime.now();
        // Gives local time to four fractional digits of a second, used in receipt headers.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSS");
        return now.format(formatter);
    }

}

/*
 * Shows a modal dialog that collects an amount and merchant options for a dual transaction and
 * returns them to the caller. showDualTransaction resets the static dualResult, loads the view,
 * whose initialize pre-fills the fields from the shared DualTransactionData, and blocks until the
 * dialog closes. The OK and Abort handlers write into that same static result. Closing the window
 * any other way leaves it NOT_DEFINED with amount 0 and empty options.
 */
package fr.garvivia.simulatordesktopapp.controller;

import fr.garvivia.simulatordesktopapp.SimulatorApp;
import fr.garvivia.simulatordesktopapp.result.DualResult;
import fr.garvivia.simulatordesktopapp.result.DualTransactionData;
import fr.garvivia.simulatordesktopapp.result.DualTransactionResult;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class DualTransactionController implements Initializable {

    public Button okDualButton;
    public Button abortDualButton;
    public TextField amountDualField;
    public TextField merchantOptionsDualField;
    /**
     * Static so the handlers and the showDualTransaction caller see one shared result object.
     */
    private static DualTransactionResult dualResult;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        DualTransactionData dualTransactionData = DualTransactionData.getInstance();
        amountDualField.setText(dualTransactionData.getOriginalAmount());
        merchantOptionsDualField.setText(dualTransactionData.getMerchantOption());
    }

    public DualTransactionResult showDualTransaction(Window mainWindow) throws IOException {
        FXMLLoader fxmlLoader = new FXMLLoader(SimulatorApp.class.getResource("fxml/dual-transaction-view.fxml"));
        // Fresh for every showing, so a result from an earlier dialog never leaks into this one.
        dualResult = new DualTransactionResult(DualResult.NOT_DEFINED, 0, "");
        Scene scene = new Scene(fxmlLoader.load());
        Stage stage = new Stage();
        stage.setTitle("Dual Transaction parameters");
        stage.initModality(Modality.APPLICATION_MODAL);
        setUpPosition(stage, mainWindow);
        stage.setResizable(false);
        stage.setScene(scene);
        // Blocks until one of the handlers or the window system closes the dialog.
        stage.showAndWait();
        return dualResult;
    }

    @FXML
    protected void onOKClick() {
        // An invalid amount leaves the dialog open and the result unchanged.
        if (isAmountValid(amountDualField.getText())) {
            dualResult.setResult(DualResult.RESULT_OK);
            // Digits only and within the long range, so parsing cannot fail.
            dualResult.setAmount(Long.parseLong(amountDualField.getText()));
            dualResult.setMerchantOptions(merchantOptionsDualField.getText());
            closeWindow(amountDualField.getScene());
        }
    }

    @FXML
    protected void onAbortClick() {
        dualResult.setResult(DualResult.RESULT_ABORT);
        closeWindow(abortDualButton.getScene());
    }

    public void closeWindow(Scene scene) {
        Stage stage = (Stage)scene.getWindow();
        stage.close();
    }

    /**
     * Accepts only ASCII digit runs with no sign or decimal point that fit in a long; "0" passes
     * and "-5", "1.5" or twenty nines fail.
     */
    private boolean isAmountValid(String amount){
        // A bitLength below 64 admits 9223372036854775807, and one more has bitLength 64 and
        // fails.
        return amount != null && !amount.trim().isEmpty() && amount.matches("\\d+") && new BigInteger(amount).bitLength() < Long.SIZE;
    }

    private void setUpPosition(Stage stage, Window appWindow){
        // Places the dialog 5 px right of and 35 px below the main window's corner, so a window at
        // (100, 50) puts it at (105, 85).
        double alertX = appWindow.getX() + 5.0;
        double alertY = appWindow.getY() + 35.0;
        stage.setX(alertX);
        stage.setY(alertY);
    }
}

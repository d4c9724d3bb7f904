/*
 * Starts the JavaFX simulator by loading the main FXML view into a 1438 by 906 scene and capping
 * the window at that size. When the user closes the window, it asks SimulatorController to close
 * its connection.
 */
package fr.garvivia.simulatordesktopapp;

import fr.garvivia.simulatordesktopapp.controller.SimulatorController;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class SimulatorApp extends Application {

    @Override
    public void start(Stage stage) throws IOException {

        FXMLLoader fxmlLoader = new FXMLLoader(SimulatorApp.class.getResource("fxml/simulator-view.fxml"));
        Scene scene = new Scene(fxmlLoader.load(), 1438, 906);
        stage.setTitle("ECR Simulator v21.1.0.0");
        stage.setMaxHeight(906);
        stage.setMaxWidth(1438);
        stage.setScene(scene);
        // Close requests come from the window system, such as the title-bar close button, not from
        // programmatic stage.close() calls.
        stage.setOnCloseRequest((WindowEvent windowEvent) -> SimulatorController.closeConnectionOnExit());
        stage.show();
    }

    public static void main(String[] args) { launch(); }
}

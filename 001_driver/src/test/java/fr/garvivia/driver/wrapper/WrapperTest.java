/*
 * Runs Wrapper.main with System.out pointed at an in-memory buffer and compares the printed line
 * with the expected native library and API version text.
 */
package fr.garvivia.driver.wrapper;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class WrapperTest {

    @Test
    void mainPrintsTheNativeVersions() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Auto-flush makes sure every println reaches the buffer before it is read.
        System.setOut(new PrintStream(output, true));
        try {
            Wrapper.main(new String[0]);
        } finally {
            // Restoring in finally keeps stdout redirected for no later test, even if main throws.
            System.setOut(stdout);
        }
        assertEquals("Native library version: 21.0.0-stand-in, API version: 21", output.toString().trim());
    }
}

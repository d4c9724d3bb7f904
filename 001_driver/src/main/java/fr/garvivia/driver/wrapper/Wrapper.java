/*
 * Declares the JNI entry points of the native driver and loads the two libraries behind them when
 * the class is first initialised. Most operations take the long client context returned by create.
 * The int-returning calls give raw status codes, and the others return NativeResult objects. If
 * loading fails, class initialisation fails and no native method can be called.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.LastTransactionResult;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.TerminalStatus;
import fr.garvivia.driver.TerminalUpdateResult;
import fr.garvivia.driver.TransactionHandler;
import fr.garvivia.driver.TransactionParams;
import fr.garvivia.driver.TransactionResult;

/**
 * Low level wrapper around native functions and types
 */
class Wrapper {

    static {
        // 1. Load the core library
        // 2. Load the JNI interface library
        NativeLibraryLoader loader = new NativeLibraryLoader(Wrapper.class.getClassLoader());
        // Each load extracts the library from the classpath into a temporary file first, so both
        // must be packaged under the detected platform directory.
        loader.loadLibrary("garvivia-driver-cpp");
        loader.loadLibrary("wrapper");
    }

    public native String getVersion();
    public native int getApiVersion();

    public native long create(LogCallback logCallback, Object logCallbackArg);
    public native int destroy(long clientContext);

    public native int openConnection(long clientContext, EcrConfiguration ecrConfiguration, PoiConfiguration poiConfiguration);
    public native int closeConnection(long clientContext);

    public native NativeResult<TerminalStatus> testConnection(long clientContext);

    public native NativeResult<TransactionResult> processTransaction(
        long clientContext,
        TransactionParams params,
        TransactionHandler handler,
        Object handlerContext
    );

    public native int abortProcessingTransaction(long clientContext);

    public native NativeResult<LastTransactionResult> getLastTransactionResult(long clientContext);

    /**
     * Both terminal operations take their timeout in whole seconds as a plain int.
     */
    public native NativeResult<TerminalUpdateResult> updateTerminal(long clientContext, int timeoutSeconds);
    public native NativeResult<TerminalActivationResult> activateTerminal(long clientContext, int timeoutSeconds);

    public Wrapper() {}

    /**
     * Printing both versions requires that both libraries loaded, so this serves as a standalone
     * check that they load on the current platform.
     */
    public static void main(String[] args) {
        Wrapper wrapper = new Wrapper();
        System.out.println("Native library version: " + wrapper.getVersion() + ", API version: " + wrapper.getApiVersion());
    }
}

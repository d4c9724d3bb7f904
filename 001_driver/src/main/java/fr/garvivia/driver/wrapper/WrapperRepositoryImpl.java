/*
 * Implements WrapperRepository by delegating each call to a single Wrapper and adapting types at
 * the boundary. The int status codes from destroy, openConnection, closeConnection and
 * abortProcessingTransaction are mapped through Error.fromValue. NativeResult values pass through
 * unchanged. A Logger is adapted into a LogCallback, and Duration timeouts become whole seconds.
 * Constructing an instance creates a Wrapper, which loads the native libraries the first time that
 * class is used.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.Driver;
import fr.garvivia.driver.EcrConfiguration;
import fr.garvivia.driver.Error;
import fr.garvivia.driver.LastTransactionResult;
import fr.garvivia.driver.PoiConfiguration;
import fr.garvivia.driver.TerminalActivationResult;
import fr.garvivia.driver.TerminalStatus;
import fr.garvivia.driver.TerminalUpdateResult;
import fr.garvivia.driver.TransactionHandler;
import fr.garvivia.driver.TransactionParams;
import fr.garvivia.driver.TransactionResult;
import fr.garvivia.driver.logger.Logger;

import java.time.Duration;

class WrapperRepositoryImpl implements WrapperRepository {

    private final Wrapper wrapper;

    public WrapperRepositoryImpl() {
        this.wrapper = new Wrapper();
    }

    @Override
    public String getVersion() {
        return this.wrapper.getVersion();
    }

    @Override
    public int getApiVersion() {
        return this.wrapper.getApiVersion();
    }

    @Override
    public long create(Logger logger, Driver driver) {
        // The lambda ignores its context argument and forwards only the level and message to the
        // captured logger. The Driver passed below as that context plays no part in logging here.
        LogCallback logCallback = (logCtx, logLevel, message) -> {
            logger.log(logLevel, message);
        };

        return this.wrapper.create(logCallback, driver);
    }

    @Override
    public Error destroy(long clientContext) {
        int errorCode = this.wrapper.destroy(clientContext);
        return Error.fromValue(errorCode);
    }

    @Override
    public Error openConnection(long clientContext, EcrConfiguration ecrConfiguration, PoiConfiguration poiConfiguration) {
        int errorCode = this.wrapper.openConnection(clientContext, ecrConfiguration, poiConfiguration);
        return Error.fromValue(errorCode);
    }

    @Override
    public Error closeConnection(long clientContext) {
        int errorCode = this.wrapper.closeConnection(clientContext);
        return Error.fromValue(errorCode);
    }

    @Override
    public NativeResult<TerminalStatus> testConnection(long clientContext) {
        return this.wrapper.testConnection(clientContext);
    }

    @Override
    public NativeResult<TransactionResult> processTransaction(
        long nativeContext,
        TransactionParams transactionParams,
        TransactionHandler transactionHandler
    ) {
        // transactionHandler is passed both as the handler and as its context
        return this.wrapper.processTransaction(nativeContext, transactionParams, transactionHandler, transactionHandler);
    }

    @Override
    public Error abortProcessingTransaction(long clientContext) {
        int errorCode = this.wrapper.abortProcessingTransaction(clientContext);
        return Error.fromValue(errorCode);
    }

    @Override
    public NativeResult<LastTransactionResult> getLastTransactionResult(long nativeContext) {
        return this.wrapper.getLastTransactionResult(nativeContext);
    }

    @Override
    public NativeResult<TerminalUpdateResult> updateTerminal(long nativeContext, Duration timeout) {
        // getSeconds drops any fraction, e.g. Duration.ofMillis(2500) becomes 2, and the int cast
        // wraps any value beyond Integer.MAX_VALUE seconds.
        return this.wrapper.updateTerminal(nativeContext, (int)timeout.getSeconds());
    }

    @Override
    public NativeResult<TerminalActivationResult> activateTerminal(long nativeContext, Duration timeout) {
        // Uses the same seconds truncation and int cast as updateTerminal.
        return this.wrapper.activateTerminal(nativeContext, (int)timeout.getSeconds());
    }
}

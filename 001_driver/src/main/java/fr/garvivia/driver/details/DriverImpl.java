/*
 * Implements the driver API by forwarding every operation to the wrapper repository together with
 * a native context handle. The constructor first checks that the API versions match and only then
 * creates the context, storing its handle. Each operation passes that handle and sends the
 * returned Error through throwOnResultError, which logs it and throws a typed exception unless it
 * is NONE; otherwise the operation returns the result data. close releases the handle once, and
 * finalize calls close as a fallback.
 */
package fr.garvivia.driver.details;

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
import fr.garvivia.driver.details.reader.VersionReader;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.logger.LogLevel;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.driver.wrapper.NativeResult;
import fr.garvivia.driver.wrapper.WrapperRepository;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

public class DriverImpl implements Driver {
    /**
     * Native context handle returned by create, where zero means released. It is atomic so that
     * getAndSet in close hands a nonzero value to one caller only.
     */
    private final AtomicLong contextPointer = new AtomicLong(0);

    private final WrapperRepository wrapperRepository;
    private final Logger logger;

    public DriverImpl(WrapperRepository wrapperRepository, Logger logger) {
        this.wrapperRepository = wrapperRepository;
        this.logger = logger;
        // Runs before create, so a version mismatch throws before any native context exists.
        this.checkVersions();

        // Passes the logger and this instance to the native side; the returned handle is sent back
        // on every later call.
        long pointer = this.wrapperRepository.create(this.logger, this);
        this.contextPointer.set(pointer);
    }

    @Override
    public void openConnection(EcrConfiguration configuration, PoiConfiguration poiConfiguration) throws DriverGenericException {
        Error result = this.wrapperRepository.openConnection(this.contextPointer.get(),
                configuration, poiConfiguration);

        this.throwOnResultError(result);
    }

    @Override
    public void closeConnection() throws DriverGenericException {
        Error result = this.wrapperRepository.closeConnection(this.contextPointer.get());
        this.throwOnResultError(result);
    }

    @Override
    public TerminalStatus testConnection() throws DriverGenericException {
        NativeResult<TerminalStatus> result =
                this.wrapperRepository.testConnection(this.contextPointer.get());
        // The error is checked first; on anything but NONE an exception is thrown and the data is
        // never read.
        this.throwOnResultError(result.getError());
        return result.getData();
    }

    @Override
    public TransactionResult processTransaction(TransactionParams params,
                                                TransactionHandler handler)
            throws DriverGenericException {

        NativeResult<TransactionResult> result =
                this.wrapperRepository.processTransaction(this.contextPointer.get(), params, handler);

        this.throwOnResultError(result.getError());
        return result.getData();
    }

    @Override
    public void abortProcessingTransaction() throws DriverGenericException {
        Error result = this.wrapperRepository.abortProcessingTransaction(this.contextPointer.get());
        this.throwOnResultError(result);
    }

    @Override
    public LastTransactionResult getLastTransaction() throws DriverGenericException {
        NativeResult<LastTransactionResult> result =
                this.wrapperRepository.getLastTransactionResult(this.contextPointer.get());
        this.throwOnResultError(result.getError());
        return result.getData();
    }

    @Override
    public TerminalActivationResult activateTerminal(Duration timeout)
            throws DriverGenericException {
        // Zero is allowed and only negative values are rejected, before the wrapper is called.
        // getSeconds floors, so Duration.ofMillis(-500) is reported as -1.
        if(timeout.isNegative())
            throw new IllegalStateException("timeout value (" + timeout.getSeconds() +
                    ") cannot be negative");

        NativeResult<TerminalActivationResult> result =
                this.wrapperRepository.activateTerminal(this.contextPointer.get(), timeout);

        this.throwOnResultError(result.getError());
        return result.getData();
    }

    @Override
    public TerminalUpdateResult updateTerminal(Duration timeout) throws DriverGenericException {
        // Same timeout check as activateTerminal.
        if(timeout.isNegative())
            throw new IllegalStateException("timeout value (" + timeout.getSeconds() +
                    ") cannot be negative");

        NativeResult<TerminalUpdateResult> result =
                this.wrapperRepository.updateTerminal(this.contextPointer.get(), timeout);

        this.throwOnResultError(result.getError());
        return result.getData();
    }

    @Override
    public void close() {
        // Swapping in zero makes a second close, or finalize after close, return here without
        // touching the native side.
        long context = this.contextPointer.getAndSet(0);
        if (context == 0)
            return;

        // The close result is ignored and any exception is swallowed, so destroy still runs on the
        // same handle.
        try {
            this.wrapperRepository.closeConnection(context);
        } catch (Exception ignore) {
        }

        try {
            this.wrapperRepository.destroy(context);
        } catch (Exception ignore) {
        }
    }

    @Override
    protected void finalize() {
        this.close();
    }

    /**
     * Compares the wrapper's API version with the major number of the build version; a mismatch
     * throws IllegalStateException.
     */
    private void checkVersions() {
        int driverApiVersion = this.wrapperRepository.getApiVersion();
        int apiVersion = VersionReader.getApiVersion();

        if (apiVersion != driverApiVersion) {
            throw new IllegalStateException("Driver api version is " +
                    driverApiVersion + " and should be " + apiVersion);
        }
    }

    private void throwOnResultError(Error error) throws DriverGenericException {
        // Logs every result, including NONE, before it is mapped to an exception.
        this.logger.log(LogLevel.DEBUG, "Result of native function: " + error.name());
        ExceptionFactory.throwIfError(error);
    }
}

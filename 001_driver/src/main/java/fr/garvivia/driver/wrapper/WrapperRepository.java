/*
 * Public contract over the native driver that exposes status results as Error values and takes
 * timeouts as Duration instead of raw seconds. A caller first obtains a context handle from create
 * and passes it as the first argument to the connection, transaction and terminal operations. The
 * shown implementation is package-private, so outside code obtains it through createInstance.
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

public interface WrapperRepository {
    String getVersion();
    int getApiVersion();

    /**
     * Returns the native context handle that the other context-taking methods here expect; the
     * Logger receives the native log messages.
     */
    long create(Logger logger, Driver driver);
    Error destroy(long clientContext);

    Error openConnection(long clientContext, EcrConfiguration ecrConfiguration, PoiConfiguration poiConfiguration);
    Error closeConnection(long clientContext);

    NativeResult<TerminalStatus> testConnection(long clientContext);

    NativeResult<TransactionResult> processTransaction(
        long nativeContext,
        TransactionParams params,
        TransactionHandler transactionHandler
    );
    Error abortProcessingTransaction(long clientContext);

    NativeResult<LastTransactionResult> getLastTransactionResult(long nativeContext);

    /**
     * The shown implementation truncates the timeout to whole seconds before the native call.
     */
    NativeResult<TerminalUpdateResult> updateTerminal(long nativeContext, Duration timeout);
    NativeResult<TerminalActivationResult> activateTerminal(long nativeContext, Duration timeout);

    /**
     * Returns a new instance on each call; the first call also triggers native library loading
     * through Wrapper's static initialiser.
     */
    static WrapperRepository createInstance() {
        return new WrapperRepositoryImpl();
    }
}

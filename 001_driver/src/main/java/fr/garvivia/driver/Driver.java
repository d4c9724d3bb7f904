/*
 * Contract for driving a payment terminal: open a connection with both configurations, then test
 * it, run or abort transactions, fetch the last one, or activate and update the terminal, and
 * close at the end.
 */
package fr.garvivia.driver;

import fr.garvivia.driver.details.DriverImpl;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.logger.Logger;
import fr.garvivia.driver.wrapper.WrapperRepository;

import java.io.Closeable;
import java.time.Duration;

public interface Driver extends Closeable {

    void openConnection(EcrConfiguration ecrConfiguration, PoiConfiguration poiConfiguration) throws DriverGenericException;

    void closeConnection() throws DriverGenericException;

    TerminalStatus testConnection() throws DriverGenericException;

    TransactionResult processTransaction(TransactionParams transactionParams, TransactionHandler handler) throws DriverGenericException;

    void abortProcessingTransaction() throws DriverGenericException;

    LastTransactionResult getLastTransaction() throws DriverGenericException;

    TerminalActivationResult activateTerminal(Duration maxDuration) throws DriverGenericException;

    /**
     * Requests a terminal update.
     *
     * @param maxDuration The duration of the request
     * @return TerminalUpdateResult
     */
    TerminalUpdateResult updateTerminal(Duration maxDuration) throws DriverGenericException;

    /**
     * Redeclaring close without a throws clause narrows Closeable's signature, so
     * try-with-resources on a Driver needs no IOException handling.
     */
    @Override
    void close();

    /**
     * Factory building a fresh WrapperRepository for each call and wiring it with the given logger
     * into DriverImpl, so instances do not share a repository.
     */
    static Driver createInstance(Logger logger) {
        WrapperRepository wrapperRepository = WrapperRepository.createInstance();
        return new DriverImpl(wrapperRepository, logger);
    }
}

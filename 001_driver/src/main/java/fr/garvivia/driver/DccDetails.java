/*
 * Immutable record of DCC on a transaction: whether it was offered and used, and its amount and
 * currency code.
 */
package fr.garvivia.driver;

public class DccDetails {

    private final boolean dccOffered;
    /**
     * The two flags are independent; nothing enforces that used implies offered, and amount and
     * currency are meaningful only when the caller's logic says so.
     */
    private final boolean dccUsed;
    private final long dccAmount;
    private final int dccCurrency;

    public DccDetails(boolean dccOffered, boolean dccUsed, long dccAmount, int dccCurrency) {
        this.dccOffered = dccOffered;
        this.dccUsed = dccUsed;
        this.dccAmount = dccAmount;
        this.dccCurrency = dccCurrency;
    }

    public boolean isDccOffered() {
        return dccOffered;
    }

    public boolean isDccUsed() {
        return dccUsed;
    }

    public long getDccAmount() {
        return dccAmount;
    }

    public int getDccCurrency() {
        return dccCurrency;
    }
}

/*
 * Immutable connection settings for the terminal side, given to Driver.openConnection with
 * EcrConfiguration.
 */
package fr.garvivia.driver;

public class PoiConfiguration {

    private final String address;
    private final int maxMessageSize;
    /**
     * Both are plain ints stored without range checks, so zero or negative values reach the
     * connection code unchanged.
     */
    private final int tc1;
    private final int tc2;

    public PoiConfiguration(String address, int maxMessageSize, int tc1, int tc2) {
        this.address = address;
        this.maxMessageSize = maxMessageSize;
        this.tc1 = tc1;
        this.tc2 = tc2;
    }

    public String getAddress() {
        return address;
    }

    public int getMaxMessageSize() {
        return maxMessageSize;
    }

    public int getTc1() {
        return tc1;
    }

    public int getTc2() {
        return tc2;
    }
}

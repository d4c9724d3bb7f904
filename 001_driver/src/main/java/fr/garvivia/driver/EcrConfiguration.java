/*
 * Immutable description of the cash register side of the link, passed with PoiConfiguration to
 * Driver.openConnection; it holds identity strings, version data, operator language and whether a
 * printer is available.
 */
package fr.garvivia.driver;

public class EcrConfiguration {

    private final String ecrId;
    private final String poiId;
    private final String cashierId;
    private final String providerId;
    private final String appName;
    private final String version;
    private final String componentDescription;
    private final String operatorLanguage;
    /**
     * Primitive boolean, so it cannot be null and defaults to false if a caller derives it
     * loosely.
     */
    private final boolean printerAvailable;

    /**
     * Eight consecutive String parameters precede the boolean, so a swapped pair compiles and is
     * only caught at runtime; assignment order inside has no effect because no field depends on
     * another.
     */
    public EcrConfiguration(String ecrId, String poiId, String cashierId, String providerId, String appName, String version, String componentDescription, String operatorLanguage, boolean printerAvailable) {
        this.printerAvailable = printerAvailable;
        this.ecrId = ecrId;
        this.poiId = poiId;
        this.cashierId = cashierId;
        this.providerId = providerId;
        this.appName = appName;
        this.version = version;
        this.componentDescription = componentDescription;
        this.operatorLanguage = operatorLanguage;
    }

    public boolean isPrinterAvailable() {
        return printerAvailable;
    }

    public String getEcrId() {
        return ecrId;
    }

    public String getPoiId() {
        return poiId;
    }

    public String getCashierId() {
        return cashierId;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersion() {
        return version;
    }

    public String getComponentDescription() {
        return componentDescription;
    }

    public String getOperatorLanguage() {
        return operatorLanguage;
    }
}

package com.my.mcsocial;

/**
 * Odnoklassniki, against its service.
 */
public class MCSOdnoklassniki extends MCSNetwork {
    private static final MCSOdnoklassniki mInstance = new MCSOdnoklassniki();

    private MCSOdnoklassniki() {
        super(ODNOKLASSNIKI);
    }

    /**
     * Returns the one instance.
     */
    public static MCSOdnoklassniki instance() {
        return mInstance;
    }

    /**
     * The network's entry in MCSConfig: its section "odnoklassniki" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("odnoklassniki", mInstance);
        }
    }
}

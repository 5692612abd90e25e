package com.my.mcsocial;

/**
 * My.com, against its service.
 */
public class MCSMyCom extends MCSNetwork {
    private static final MCSMyCom mInstance = new MCSMyCom();

    private MCSMyCom() {
        super(MY_COM);
    }

    /**
     * Returns the one instance.
     */
    public static MCSMyCom instance() {
        return mInstance;
    }

    /**
     * The network's entry in MCSConfig: its section "mycom" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("mycom", mInstance);
        }
    }
}

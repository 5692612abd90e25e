package com.my.mcsocial;

/**
 * Mail.ru, against its service.
 */
public class MCSMailRu extends MCSNetwork {
    private static final MCSMailRu mInstance = new MCSMailRu();

    private MCSMailRu() {
        super(MAILRU);
    }

    /**
     * Returns the one instance.
     */
    public static MCSMailRu instance() {
        return mInstance;
    }

    /**
     * The network's entry in MCSConfig: its section "mailru" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("mailru", mInstance);
        }
    }
}

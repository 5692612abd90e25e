package com.my.mcsocial;

import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONObject;

/**
 * VK, against its service. Its service answers users in VK's own form, read into VKApiUserFull.
 */
public class MCSVKontakte extends MCSNetwork {
    private static final MCSVKontakte mInstance = new MCSVKontakte();

    private MCSVKontakte() {
        super(VKONTAKTE);
    }

    /**
     * Returns the one instance.
     */
    public static MCSVKontakte instance() {
        return mInstance;
    }

    @Override
    MCSUser readUser(JSONObject json) {
        return MCSVkUser.fromVKUser(new VKApiUserFull().parse(json));
    }

    /**
     * The network's entry in MCSConfig: its section "vkontakte" of mcsocial.json.
     */
    public static class ExternalSDK extends MCSConfig.ExternalSDK {
        public ExternalSDK() {
            super("vkontakte", mInstance);
        }
    }
}

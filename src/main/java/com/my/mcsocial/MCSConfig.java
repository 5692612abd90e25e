package com.my.mcsocial;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The networks' settings, read from the assets' mcsocial.json: one section per network, with its
 * app id ("appId") and its service address ("url").
 */
public final class MCSConfig {
    private static final String FILE_NAME = "mcsocial.json";
    private static final MCSConfig mInstance = new MCSConfig();

    private final List<ExternalSDK> mExternalSDKs = new ArrayList<>();
    private JSONObject mConfig;

    private MCSConfig() {}

    /**
     * Returns the one configuration.
     */
    public static MCSConfig instance() {
        return mInstance;
    }

    /**
     * Adds a network that loadFromFile hands its section to.
     */
    public void registerExternalSDK(ExternalSDK sdk) {
        mExternalSDKs.add(sdk);
    }

    /**
     * Reads mcsocial.json from the assets and hands each registered network its section. A missing
     * file or section is logged and leaves the networks unconfigured.
     */
    public void loadFromFile(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            mConfig = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            MCSLog.e("Cannot read " + FILE_NAME + ": " + e);
            return;
        }
        for (ExternalSDK sdk : mExternalSDKs) {
            configure(sdk.mName, sdk.mNetwork);
        }
    }

    /**
     * Hands the network its section of the file that loadFromFile read. A missing section is
     * logged and leaves the network unconfigured.
     */
    void configure(String name, MCSNetwork network) {
        JSONObject section = mConfig != null ? mConfig.optJSONObject(name) : null;
        if (section != null) {
            network.configure(section.optString("appId"), section.optString("url"));
        } else {
            MCSLog.e("No section " + name + " in " + FILE_NAME);
        }
    }

    /**
     * A network's entry in the configuration: the name of its section and the network it sets up.
     */
    public abstract static class ExternalSDK {
        private final String mName;
        private final MCSNetwork mNetwork;

        ExternalSDK(String name, MCSNetwork network) {
            mName = name;
            mNetwork = network;
        }
    }
}

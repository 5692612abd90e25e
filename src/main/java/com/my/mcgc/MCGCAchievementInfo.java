package com.my.mcgc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides methods to access to the info of achievements, which can be reached in the game.
 */
public class MCGCAchievementInfo {
    /**
     * This class describes arbitrary information about an achievement (such as name and icon)
     */
    public static final class Description {
        private String mDescriptionPost;
        private String mDescriptionPre;
        private String mIconUrl;
        private String mTitle;

        private Description() {
        }

        static Description fromJsonObject(JSONObject json) {
            Description instance = new Description();
            if (json != null) {
                instance.mTitle = json.optString("title");
                instance.mDescriptionPre = json.optString("description_pre");
                instance.mDescriptionPost = json.optString("description_post");
                instance.mIconUrl = json.optString("icon");
            }
            return instance;
        }

        public String descriptionPost() {
            return mDescriptionPost;
        }

        public String descriptionPre() {
            return mDescriptionPre;
        }

        public String iconUrl() {
            return mIconUrl;
        }

        public String title() {
            return mTitle;
        }

        /**
         * org.json drops keys whose value is null, so a fallback Description serializes to {}.
         */
        JSONObject toJsonObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("title", mTitle);
            json.put("description_pre", mDescriptionPre);
            json.put("description_post", mDescriptionPost);
            json.put("icon", mIconUrl);
            return json;
        }
    }

    /**
     * Timeout of the resources
     */
    private static final int RESOURCES_VALIDITY_PERIOD = 24 * 60 * 60; // seconds

    /**
     * Creates an array of achievement info objects from JSON array of objects.
     * 
     * @param json JSON array.
     * @return array of achievement info objects.
     */
    private static List<MCGCAchievementInfo> fromJsonArray(JSONArray json) {
        // json must be non-null. Non-object elements become entries with a null ID rather than
        // being skipped.
        List<MCGCAchievementInfo> achievementList = new ArrayList<MCGCAchievementInfo>(json.length());
        for (int i = 0; i < json.length(); ++i) {
            achievementList.add(fromJsonObject(json.optJSONObject(i)));
        }
        return achievementList;
    }

    /**
     * Creates an achievement info object from its JSON representation.
     * 
     * @param json JSON object.
     * @return achievement info object.
     */
    private static MCGCAchievementInfo fromJsonObject(JSONObject json) {
        MCGCAchievementInfo result = new MCGCAchievementInfo();
        if (json != null) {
            result.mAchievementId = json.optString("code");
            // Only exactly 1 counts as true for both flags; any other value gives false.
            result.mHidden = json.optInt("hidden") == 1;
            result.mRepeatable = json.optInt("repeatable") == 1;
            result.mPoints = json.optInt("point");
            JSONObject description = json.optJSONObject("description");
            if (description != null) {
                // Keys are locale identifiers. A non-object value stores a Description with null
                // fields.
                Iterator<String> keys = description.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.mDescription.put(key, Description.fromJsonObject(description.optJSONObject(key)));
                }
            }
        }
        return result;
    }

    /**
     * Checks resource's expiration
     * 
     * @return true if the cached resource is valid; false if expired.
     */
    private static boolean isCachedDataValid() {
        long lastUpdateTime = MCGCPreferences.instance().getAchievementInfoListUpdateTime();
        // Valid for less than 86400 s after the stored time. For example, stored at 1000 it is
        // still valid at 87399 and expired at 87400.
        return MCGCUtils.unixTimestamp() - lastUpdateTime < RESOURCES_VALIDITY_PERIOD;
    }

    /**
     * Returns a list of achievement info objects for all achievements available in the game. 
     * 
     * @return list of achievement's info objects.
     */
    public static List<MCGCAchievementInfo> load() {
        return MCGCDatabase.readAchievementInfoList();
    }

    /**
     * Fetches achievements info from the server if the current {@link MCGCSession#isValid() session is valid} and cache is expired.
     */
    static void fetchFromServer() {
        MCGCSession session = MCGCSession.currentSession();
        // No-op unless a valid session exists and the cache has expired. Failures in the
        // background fetch are only logged.
        if (session != null && session.isValid() && !isCachedDataValid()) {
            MCGCThreadUtil.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadFromServerSync();
                        MCGCLog.verbose("Achievement's info list has been fetched successfully");
                    } catch (MCGCException e) {
                        MCGCLog.verbose("Fail to fetch achievement's info list: %s", e);
                    }
                }
            });
        }
    }

    /**
     * Loads an achievement's info list from application resources
     */
    static void loadFromResources() {
        // A missing or empty asset is ignored, and a parse failure is only logged. Nothing is
        // written in either case. Unlike the server path, no update time is recorded.
        String resourceString = MCGCUtils.getAssetsFile("achievements.mcgc");
        if (resourceString != null && resourceString.length() > 0) {
            try {
                JSONArray json = new JSONArray(resourceString);
                List<MCGCAchievementInfo> list = fromJsonArray(json);
                MCGCDatabase.writeAchievementInfoList(list);
            }
            catch (JSONException e) {
                MCGCLog.verbose("Fail to load achievement list from resources: %s", e);
            }
        }
    }

    /**
     * Loads an achievement's info list from the server on the calling thread and stores it.
     */
    static void loadFromServerSync() throws MCGCException {
        // Rows are upserted by ID, so achievements missing from the new list stay in the database.
        JSONArray response = new MCGCRequest("achievement_artikul_list").execute().dataAsArray();
        MCGCDatabase.writeAchievementInfoList(fromJsonArray(response));
        // Stamped only after the write returns. A throwing request or write leaves the previous
        // update time in place.
        MCGCPreferences.instance().setAchievementInfoListUpdateTime(MCGCUtils.unixTimestamp());
    }

    private String mAchievementId;

    /**
     * Hashtable rejects null keys and values, so a locale passed to getDescription must be
     * non-null.
     */
    private final Map<String, Description> mDescription = new Hashtable<String, Description>();

    private boolean mHidden;

    private int mPoints;

    private boolean mRepeatable;

    MCGCAchievementInfo() {
    }

    /**
     * Returns achievement ID.
     * 
     * @return achievement ID.
     */
    public String achievementId() {
        return mAchievementId;
    }

    /**
     * Returns map of texts with detailed info about the achievement.
     * 
     * @return map where keys are the locale identifiers and values are the descriptions.
     * @see {@link #getDescription(String)}
     */
    public Map<String, Description> description() {
        // Returns the live map; changes made by a caller alter this object.
        return mDescription;
    }

	/**
	 * Same as {@link #description()}, but returns the object with locale equal to <code>locale</code>.
	 * 
	 * @param locale locale identifier.
	 * @return description object, or an empty one if not found.
	 * @see {@link #description()}
	 */
    public Description getDescription(String locale) {
        // Never returns null. An unknown locale gets a fresh Description whose fields are null.
        if (mDescription.containsKey(locale)) {
            return mDescription.get(locale);
        }
        return new Description();
    }

    /**
     * Checks whether the achievement is hidden.
     * 
     * @return true if the achievement is hidden; false otherwise.
     */
    public boolean isHidden() {
        return mHidden;
    }

    /**
     * Indicates whether the achievement can be received multiple times
     * 
     * @return true if achievement can be gained multiple times; otherwise false.
     */
    public boolean isRepeatable() {
        return mRepeatable;
    }

    /**
     * Returns corresponding achievement points for the completed achievements. 
     * 
     * @return points awarded for completing the achievement.
     */
    public int points() {
        return mPoints;
    }

    void putDescription(String locale, Description description) {
        mDescription.put(locale, description);
    }

    void setAchievementId(String achievementId) {
        mAchievementId = achievementId;
    }

    void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    void setPoints(int points) {
        mPoints = points;
    }

    void setRepeatable(boolean repeatable) {
        mRepeatable = repeatable;
    }
}

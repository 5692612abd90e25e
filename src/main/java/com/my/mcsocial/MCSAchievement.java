package com.my.mcsocial;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A Play Games achievement with the signed in player's progress.
 */
public class MCSAchievement {
    /** States, as Play Games numbers them. */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String mId;
    private final String mName;
    private final String mDescription;
    private final int mState;
    private final int mCurrentSteps;
    private final int mTotalSteps;

    private MCSAchievement(String id, String name, String description, int state, int currentSteps, int totalSteps) {
        mId = id;
        mName = name;
        mDescription = description;
        mState = state;
        mCurrentSteps = currentSteps;
        mTotalSteps = totalSteps;
    }

    /**
     * Reads an achievement from the service's form: id, name, description, state ("unlocked",
     * "revealed" or "hidden"), current_steps and total_steps (0 unless incremental).
     */
    static MCSAchievement fromJson(JSONObject json) {
        return new MCSAchievement(json.optString("id"), json.optString("name"), json.optString("description"),
                Arrays.asList("unlocked", "revealed", "hidden").indexOf(json.optString("state")),
                json.optInt("current_steps"), json.optInt("total_steps"));
    }

    /**
     * Returns the achievement's id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the description.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * Returns STATE_UNLOCKED, STATE_REVEALED or STATE_HIDDEN.
     */
    public int getState() {
        return mState;
    }

    /**
     * Returns the steps the player has made toward an incremental achievement.
     */
    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    /**
     * Returns the steps an incremental achievement needs, or 0 for one that is not incremental.
     */
    public int getTotalSteps() {
        return mTotalSteps;
    }
}

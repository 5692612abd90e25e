package com.my.mcgc;

/**
 * Type of the information to be fetched from the leaderboard.
 */
public enum MCGCLeaderboardType {

    /**
     * Means, that only all-time scores would be fetched.
     */
    ALL,

    /**
     * Means, that only scores from the last day would be fetched.
     */
    DAILY,

    /**
     * Means, that only weekly scores from the last week would be fetched.
     */
    WEEKLY,

    /**
     * Means, that only monthly scores from the last month would be fetched.
     */
    MONTHLY;

    /**
     * Null and unknown names map to ALL, so an unexpected server type falls back to all-time
     * instead of failing.
     */
    static MCGCLeaderboardType fromServerType(String typeName) {
        if (typeName == null)
            return ALL;
        switch (typeName) {
            case "day":
                return DAILY;
            case "week":
                return WEEKLY;
            case "month":
                return MONTHLY;
            default:
                return ALL;
        }
    }

    /**
     * Inverse of fromServerType. The empty string is reached only if a constant without a case is
     * added.
     */
    String toServerType() {
        switch (this) {
            case ALL:
                return "all";
            case DAILY:
                return "day";
            case WEEKLY:
                return "week";
            case MONTHLY:
                return "month";
        }
        return "";
    }
}

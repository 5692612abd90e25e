/*
 * Stand-in for VK's SDK model com.vk.sdk.api.model.VKApiUserFull, which is outside code: the fields
 * that MCSVkUser reads, filled by parse from a user in VK's JSON form.
 */
package com.vk.sdk.api.model;

import org.json.JSONObject;

public class VKApiUserFull {
    /** The values of sex; 0 is unknown. */
    public static class Sex {
        public static final int FEMALE = 1;
        public static final int MALE = 2;
    }

    /** A country or a city. */
    public static class Place {
        public String title;
    }

    public int id;
    public String first_name;
    public String last_name;
    public String nickname;
    public String screen_name;
    public int sex;
    /** "D.M" or "D.M.YYYY". */
    public String bdate;
    public Place country;
    public Place city;
    public String photo_50;
    public String photo_100;
    public String photo_200;
    /** The JSON the user was read from. */
    public JSONObject fields;

    public int getId() {
        return id;
    }

    /** Reads the user from VK's JSON form; fields it lacks stay null (0 for numbers). */
    public VKApiUserFull parse(JSONObject from) {
        fields = from;
        id = from.optInt("id");
        first_name = from.optString("first_name", null);
        last_name = from.optString("last_name", null);
        nickname = from.optString("nickname", null);
        screen_name = from.optString("screen_name", null);
        sex = from.optInt("sex");
        bdate = from.optString("bdate", null);
        country = place(from.optJSONObject("country"));
        city = place(from.optJSONObject("city"));
        photo_50 = from.optString("photo_50", null);
        photo_100 = from.optString("photo_100", null);
        photo_200 = from.optString("photo_200", null);
        return this;
    }

    private static Place place(JSONObject from) {
        if (from == null) {
            return null;
        }
        Place place = new Place();
        place.title = from.optString("title");
        return place;
    }
}

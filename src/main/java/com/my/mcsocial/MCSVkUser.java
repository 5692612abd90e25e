/*
 * Converts a VK API full user record into the library's common MCSUser form and picks a VK avatar
 * URL for a requested width. fromVKUser is the only way to build one: it copies the id, names,
 * gender, birth date, location and four photo sizes, and getAvatarUrl later reads those photo
 * fields with fallbacks between sizes.
 */
package com.my.mcsocial;

import com.vk.sdk.api.model.VKApiUserFull;

import org.json.JSONException;

class MCSVkUser extends MCSUser {

    private String mPhoto50;
    private String mPhoto100;
    private String mPhoto200;
    private String mPhotoMax;

    /**
     * Private so that instances come only from fromVKUser; the VKONTAKTE id tags the user with its
     * network.
     */
    private MCSVkUser() {
        super(MCSocial.VKONTAKTE);
    }

    static MCSVkUser fromVKUser(VKApiUserFull vkUser) {
        MCSVkUser mcsUser = new MCSVkUser();
        mcsUser.setId(String.valueOf(vkUser.getId()));

        String userName = vkUser.nickname;
        // A null or empty nickname falls back to screen_name; the full name is first and last name
        // joined by one space, and the last name argument is passed empty.
        if (userName == null || userName.length() == 0) userName = vkUser.screen_name;
        mcsUser.setName(userName, vkUser.first_name + " " + vkUser.last_name,
                vkUser.first_name, vkUser.last_name, "");
        switch (vkUser.sex) {
            case VKApiUserFull.Sex.MALE:
                mcsUser.setGender("male");
                break;
            case VKApiUserFull.Sex.FEMALE:
                mcsUser.setGender("female");
                break;
            default:
                mcsUser.setGender("unknown");
                break;
        }

        if (vkUser.bdate != null && vkUser.bdate.length() > 0) {
            // Splits on literal dots: two parts such as "12.5" give a date from both numbers,
            // three parts such as "12.5.1990" give one from all three in order, and any other
            // count leaves the birth date unset.
            String fields[] = vkUser.bdate.split("\\.");
            if (fields.length == 2)
                mcsUser.setBirthDate(new MCSDate(Integer.parseInt(fields[0]), Integer.parseInt(fields[1])));
            else if (fields.length == 3)
                mcsUser.setBirthDate(new MCSDate(Integer.parseInt(fields[0]),
                        Integer.parseInt(fields[1]), Integer.parseInt(fields[2])));
        }

        String location = vkUser.country != null ? vkUser.country.title : "";
        // The city is appended after a comma when a country title exists, so country "Country" and
        // city "City" give "Country, City"; with no country the location is the city alone.
        if (vkUser.city != null && vkUser.city.title.length() > 0)
            location = location.length() > 0 ? location + ", " + vkUser.city.title : vkUser.city.title;
        mcsUser.setLocation(location);

        mcsUser.mPhoto50 = vkUser.photo_50 != null ? vkUser.photo_50 : "";
        // Each larger size falls back to the next smaller raw field as is, so a missing photo_100
        // takes photo_50 even when that is null.
        mcsUser.mPhoto100 = vkUser.photo_100 != null ? vkUser.photo_100 : vkUser.photo_50;
        mcsUser.mPhoto200 = vkUser.photo_200 != null ? vkUser.photo_200 : vkUser.photo_100;
        try {
            // photo_max comes from the raw JSON fields when present, else photo_200; on a JSON
            // error mPhotoMax stays unset and the error is only logged.
            mcsUser.mPhotoMax = vkUser.fields != null && vkUser.fields.has("photo_max") ?
                    vkUser.fields.getString("photo_max") : vkUser.photo_200;
        } catch (JSONException e) {
            MCSLog.v("Fail to parse VK user avatar: " + e);
        }

        return mcsUser;
    }

    /**
     * Chooses by maxWidth alone and ignores maxHeight. Up to 50 it prefers the 50 photo, up to 100
     * the 100 photo, up to 200 the 200 photo, each falling back to other non-empty sizes; above
     * 200 it returns the max photo as stored. For maxWidth 80 with an empty 100 photo, the max
     * photo is tried next, then the 50 photo.
     */
    @Override
    public String getAvatarUrl(int maxWidth, int maxHeight) {
        String result;
        if (maxWidth <= 50) {
            result = mPhoto50 != null && mPhoto50.length() > 0 ? mPhoto50 : mPhotoMax;
        } else if (maxWidth <= 100) {
            if (mPhoto100 != null && mPhoto100.length() > 0)
                result = mPhoto100;
            else
                result = mPhotoMax != null && mPhotoMax.length() > 0 ? mPhotoMax : mPhoto50;
        } else if (maxWidth <= 200) {
            if (mPhoto200 != null && mPhoto200.length() != 0)
                result = mPhoto200;
            else if (mPhotoMax != null && mPhotoMax.length() > 0)
                result = mPhotoMax;
            else
                result = mPhoto100 != null && mPhoto100.length() > 0 ? mPhoto100 : mPhoto50;
        } else
            result = mPhotoMax;

        return result;
    }
}

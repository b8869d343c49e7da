package com.pelvivia.indiapp.common.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;

/**
 * Process-wide singleton that keeps the signed-in user and the date of the last skipped app
 * upgrade in the app's shared preferences.
 */
public class INDAppData {

    private static final String PREFERENCES = "INDAppData";
    private static final String USER = "user";
    private static final String APP_UPDATE_SKIPPED_DATE = "appUpdateSkippedDate";

    private static volatile INDAppData sAppData;

    private Gson gson = new Gson();

    private INDAppData() {
        // Blocks a second instance, such as one built through reflection, once the singleton
        // exists.
        if (sAppData != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static INDAppData getInstance() {
        if (sAppData == null) {
            synchronized(INDAppData.class) {
                if (sAppData == null) {
                    sAppData = new INDAppData();
                }
            }
        }

        return sAppData;
    }

    /**
     * Returns null when no user is stored.
     */
    public INDUser getUser(Context context) {
        String json = getPreferences(context).getString(USER, null);
        return (json != null) ? gson.fromJson(json, INDUser.class) : null;
    }

    /**
     * A null user forgets the stored one.
     */
    public void setUser(Context context, INDUser user) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (user != null) {
            editor.putString(USER, gson.toJson(user));
        } else {
            editor.remove(USER);
        }
        editor.apply();
    }

    /**
     * Never null: with no skip stored it is the epoch, so an optional upgrade alert shows.
     */
    public Date getAppUpdateSkippedDate(Context context) {
        return new Date(getPreferences(context).getLong(APP_UPDATE_SKIPPED_DATE, 0));
    }

    public void setAppUpdateSkippedDate(Context context, Date date) {
        getPreferences(context).edit().putLong(APP_UPDATE_SKIPPED_DATE, date.getTime()).apply();
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

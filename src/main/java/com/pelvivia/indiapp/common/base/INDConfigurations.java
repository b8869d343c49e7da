package com.pelvivia.indiapp.common.base;

import android.content.res.Resources;

import com.pelvivia.indiapp.common.components.models.INDAspectRatio;

/**
 * Process-wide singleton holding the app's fixed settings: API paths, keys, page size, text sizes
 * and corner radii. The keys are placeholders.
 */
public class INDConfigurations {

    private static volatile INDConfigurations sConfigurations;

    private INDConfigurations() {
        // Blocks a second instance, such as one built through reflection, once the singleton
        // exists.
        if (sConfigurations != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static INDConfigurations getInstance() {
        if (sConfigurations == null) {
            synchronized(INDConfigurations.class) {
                if (sConfigurations == null) {
                    sConfigurations = new INDConfigurations();
                }
            }
        }

        return sConfigurations;
    }

    // Keys

    public String getApiKey() {
        return "indiapp-api-key";
    }

    public String getSegmentWriteKey() {
        return "indiapp-segment-write-key";
    }

    public String getRollbarAccessToken() {
        return "indiapp-rollbar-access-token";
    }

    public String getBrightCoveAccountId() {
        return "indiapp-brightcove-account";
    }

    // API paths, relative to INDApiServiceGenerator.API_BASE_URL

    public String getApiFeaturedPath() {
        return "browse/featured";
    }

    public String getApiShoppingPath() {
        return "indi/products/categories";
    }

    public String getApiMyChannel() {
        return "browse/me";
    }

    public String getApiFeedPath() {
        return "me/feed";
    }

    /**
     * Number of items asked for in each page of a list.
     */
    public int getApiPagingSize() {
        return 10;
    }

    // Layout

    /**
     * Channel banners are 16:9; the String and float forms always agree.
     */
    public String getChannelImageViewAspectRatio(Resources resources) {
        return INDAspectRatio.SIXTEEN_BY_NINE.getStringValue();
    }

    public float getChannelImageViewAspectRatioFloat(Resources resources) {
        return INDAspectRatio.SIXTEEN_BY_NINE.getFloatValue();
    }

    // Text sizes in sp

    public float getTextSizeExtraSmall() {
        return 10f;
    }

    public float getTextSizeSmall() {
        return 12f;
    }

    public float getTextSizeNormal() {
        return 14f;
    }

    public float getTextSizeLarge() {
        return 18f;
    }

    // Corner radii in dp

    public int getCornerRadiusSmall() {
        return 4;
    }

    public int getCornerRadiusNormal() {
        return 8;
    }

    // App version checks

    /**
     * How long a skipped optional upgrade stays quiet: one day.
     */
    public int getMaxMinutesBetweenAppVersionChecks() {
        return 24 * 60;
    }

    public String getGooglePlayStorePackageName() {
        return "com.android.vending";
    }

    public String getApplicationPackageName() {
        return "com.pelvivia.indiapp";
    }
}

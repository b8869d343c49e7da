/*
 * Holds an app version, a platform and an upgrade kind read from JSON, and turns the upgrade kind
 * text into one of three int codes that callers can compare.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiApplicationVersionStatus {

    public static final int MANDATORY = 0;
    public static final int OPTIONAL = 1;
    public static final int NONE = 2;

    @SerializedName("appVersion")
    public String appVersion;

    @SerializedName("platform")
    public String platform;

    @SerializedName("upgradeType")
    public String upgradeType;

    /**
     * Matches without regard to case, so "Mandatory" gives 0 and "later" gives 2, while a null
     * argument makes toLowerCase throw a NullPointerException.
     */
    public static int getUpgradeTypeFromString(String upgradeType) {
        switch (upgradeType.toLowerCase()) {
            case "mandatory":
                return MANDATORY;
            case "optional":
                return OPTIONAL;
            default:
                return NONE;
        }
    }
}

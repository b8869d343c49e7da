/*
 * Holds an entity's background and highlight colors and their text colors as strings exactly as
 * the JSON gives them, plus the hasBrandColors flag; nothing here parses the colors.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

public class INDApiEntityBrandColor {

    @SerializedName(value = "backgroundColor")
    public String backgroundColor;

    @SerializedName(value = "backgroundTextColor")
    public String backgroundTextColor;

    @SerializedName(value = "highlightColor")
    public String highlightColor;

    @SerializedName(value = "highlightTextColor")
    public String highlightTextColor;

    @SerializedName(value = "hasBrandColors")
    public boolean hasBrandColors;
}

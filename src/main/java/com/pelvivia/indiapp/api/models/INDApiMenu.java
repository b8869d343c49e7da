/*
 * Gson model of a menu response whose item list comes from the capitalized Items key.
 */
package com.pelvivia.indiapp.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class INDApiMenu extends INDApiResponse {

    @SerializedName(value = "Items")
    public List<INDApiMenuItem> menuItems;
}

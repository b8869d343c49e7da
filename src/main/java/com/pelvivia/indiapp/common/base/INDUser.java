/*
 * Holds a user's id, name, image URL, token and request headers, and is Serializable.
 * getUserFromApiUser returns null for a null API user. Otherwise it takes the token from the
 * "indi-usertoken" header and stores the API user's own header map by reference. isAuthenticated
 * always starts false.
 */
package com.pelvivia.indiapp.common.base;

import com.pelvivia.indiapp.api.models.INDApiUser;

import java.io.Serializable;
import java.util.Map;

public class INDUser implements Serializable {


    public String userID;
    public String username;
    public String userImageURL;
    public String userToken;
    public Map<String, String> headers;
    public boolean isAuthenticated;

    public static INDUser getUserFromApiUser(INDApiUser apiUser) {

        INDUser user = null;

        if (apiUser != null) {

            user = new INDUser();
            user.userID = apiUser.userId;
            user.username = apiUser.username;
            user.userImageURL = apiUser.userImage;
            user.userToken = apiUser.headers.get("indi-usertoken");
            user.headers = apiUser.headers;
            user.isAuthenticated = false;
        }

        return user;
    }
}

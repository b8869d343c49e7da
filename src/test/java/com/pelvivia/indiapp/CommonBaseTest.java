/*
 * Checks the static helpers of the app's base package, mostly one helper per test: action-type
 * names, image URL building and image modes, the stored user, MD5 hashing, JSON-to-map conversion
 * and dp-to-pixel sizes. Each test runs under Robolectric, so the application and its stored
 * preferences start fresh every time.
 */
package com.pelvivia.indiapp;

import android.content.Context;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.base.INDImageUtility;
import com.pelvivia.indiapp.common.base.INDJsonUtility;
import com.pelvivia.indiapp.common.base.INDUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the app's base helpers that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseTest {

    @Test
    public void actionTypesMapFromTheServersNames() {
        // Matching ignores case, as the "Grid" and "CHANNEL" lines below show.
        assertEquals(0, INDActionItem.getActionTypeFromString("section"));
        assertEquals(1, INDActionItem.getActionTypeFromString("entity"));
        assertEquals(2, INDActionItem.getActionTypeFromString("list"));
        assertEquals(3, INDActionItem.getActionTypeFromString("Grid"));
        assertEquals(4, INDActionItem.getActionTypeFromString("CHANNEL"));
        assertEquals(6, INDActionItem.getActionTypeFromString("page"));
        assertEquals(7, INDActionItem.getActionTypeFromString("select"));
        assertEquals(8, INDActionItem.getActionTypeFromString("screen"));
        // A name the mapping does not know falls back to TYPE_UNDEFINED instead of throwing.
        assertEquals(INDActionItem.TYPE_UNDEFINED, INDActionItem.getActionTypeFromString("video"));
        // A null type string passed to the constructor also gives TYPE_UNDEFINED.
        assertEquals(INDActionItem.TYPE_UNDEFINED, new INDActionItem("Section", (String) null, "x", null).getType());
    }

    @Test
    public void imageUrlsCarryTheSizeAndTheResizeOptions() {
        // Width and height go on as a new query string when the URL has none.
        assertEquals("http://h/a.png?width=400&height=300", INDImageUtility.getIndiImageUrl("http://h/a.png", 400, 300));
        // An existing query is kept and extended with "&", and the "WIDTH" constraint adds only
        // the width.
        assertEquals("http://h/a.png?v=2&width=400", INDImageUtility.getIndiImageUrl("http://h/a.png?v=2", 400, "WIDTH"));
        assertEquals("http://h/a.png?width=1080&mode=crop&scale=both", INDImageUtility.getIndiImageUrl("http://h/a.png", 1080, "WIDTH", "crop", "both", true));
        // A null mode leaves out the mode parameter entirely, while the scale is still appended.
        assertEquals("http://h/a.png?width=1080&scale=both", INDImageUtility.getIndiImageUrl("http://h/a.png", 1080, "WIDTH", null, "both", true));
        // Null and empty source URLs both give an empty string rather than a URL carrying only
        // size parameters.
        assertEquals("", INDImageUtility.getIndiImageUrl(null, 400, 400));
        assertEquals("", INDImageUtility.getIndiImageUrl("", 400, "WIDTH"));

        // A missing mode defaults to crop.
        assertEquals(INDImageUtility.IMAGE_MODE_CROP, INDImageUtility.getImageModeFromString(null));
        assertEquals(INDImageUtility.IMAGE_MODE_FIT, INDImageUtility.getImageModeFromString("Fit"));
        // Crop maps to CENTER_CROP and fit to FIT_CENTER.
        assertEquals(ImageView.ScaleType.CENTER_CROP, INDImageUtility.getScaleTypeFromImageMode(INDImageUtility.IMAGE_MODE_CROP));
        assertEquals(ImageView.ScaleType.FIT_CENTER, INDImageUtility.getScaleTypeFromImageMode(INDImageUtility.IMAGE_MODE_FIT));
    }

    @Test
    public void appDataKeepsAndForgetsTheUser() {
        Context context = INDApplication.getInstance();
        // A fresh install has no stored user, and the skipped-update date defaults to the epoch,
        // Date(0).
        assertNull(INDAppData.getInstance().getUser(context));
        assertEquals(new Date(0), INDAppData.getInstance().getAppUpdateSkippedDate(context));

        INDUser user = new INDUser();
        user.userID = "u1";
        user.userToken = "T";
        user.headers = Collections.singletonMap("indi-usertoken", "T");
        user.isAuthenticated = true;
        INDAppData.getInstance().setUser(context, user);
        // The user is read back from storage, so token, headers and the authenticated flag must
        // all survive the round trip.
        INDUser stored = INDAppData.getInstance().getUser(context);
        assertEquals("T", stored.userToken);
        assertEquals("T", stored.headers.get("indi-usertoken"));
        assertTrue(stored.isAuthenticated);

        // Storing null clears the user rather than keeping the old one.
        INDAppData.getInstance().setUser(context, null);
        assertNull(INDAppData.getInstance().getUser(context));
    }

    @Test
    public void hashesAreLowercaseHexMd5() {
        // The expected values are 32-character lowercase hex digests, with no padding or
        // uppercase.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", INDHashUtility.getMD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", INDHashUtility.getMD5(""));
    }

    @Test
    public void jsonBecomesAMutableMap() {
        Map<String, Object> map = INDJsonUtility.toMap(new JsonParser().parse("{\"a\":1,\"b\":{\"c\":true},\"d\":[\"x\",null],\"e\":\"s\"}").getAsJsonObject());
        // JSON numbers come back as a Number subtype, hence intValue instead of comparing with an
        // Integer.
        assertEquals(1, ((Number) map.get("a")).intValue());
        assertEquals(Collections.singletonMap("c", true), map.get("b"));
        // Arrays become lists that keep JSON null entries.
        assertEquals(Arrays.asList("x", null), map.get("d"));
        assertEquals("s", map.get("e"));

        // Null input gives an empty map that still accepts put, so callers can add to it without a
        // null check.
        Map<String, Object> empty = INDJsonUtility.toMap(null);
        empty.put("value", "12");
        assertEquals(1, empty.size());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void sizesInDpBecomePixels() {
        INDApplication application = INDApplication.getInstance();
        // At xxhdpi the density factor is 3, so 40 dp becomes 40 × 3 = 120 pixels.
        assertEquals(120, application.getDensityIndependentPixelForSize(application.getResources(), 40));
    }
}

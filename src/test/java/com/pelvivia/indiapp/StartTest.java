package com.pelvivia.indiapp;

import android.os.Looper;
import android.widget.Button;

import com.pelvivia.indiapp.entry.activities.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsAtTheInitialScreen() throws Exception {
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.initial_login_button) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Button login = activity.findViewById(R.id.initial_login_button);
        assertNotNull(login);
    }
}

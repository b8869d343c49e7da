package com.pelvivia.indiapp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiUser;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.base.INDUser;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in API server, which the first test starts on
 * the port the app is pointed at (stub.port, set by the build).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static final AtomicInteger accounts = new AtomicInteger();
    private static ApiServer server;

    protected static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = new ApiServer("127.0.0.1", Paths.get("stubs", "server"));
            server.setUploadDirectory(Paths.get("target", "test-uploads"));
            server.start(Integer.getInteger("stub.port"));
        }
        return server;
    }

    /**
     * Frames come at the pace of the app's clock, so an endless animation, such as a spinner, does
     * not keep the main thread busy for ever.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main thread a frame at a time until the condition holds, as the app's callbacks
     * arrive.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    protected static void waitForView(final Activity activity, final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View view = activity.findViewById(id);
                return view != null && view.isShown();
            }
        });
    }

    protected static String newEmail() {
        return "runner" + accounts.incrementAndGet() + "-" + System.nanoTime() + "@example.com";
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Taps the view and runs the next frame, which lets the messages it posts through.
     */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Creates an account through the app's API service and keeps it as the signed-in user, as
     * the signup screen does.
     */
    protected static INDUser signedInUser(String email) throws Exception {
        server();
        INDApplication application = INDApplication.getInstance();
        String deviceId = application.getDeviceId(application);
        String hash = INDHashUtility.getMD5(deviceId + email + "password1" + "Runner" + INDConfigurations.getInstance().getApiKey());
        INDApiService apiService = INDApiServiceGenerator.createService(INDApiService.class, application);
        INDApiUser apiUser = apiService.authCreateNewUser("Runner", email, "password1", deviceId, hash).execute().body();
        INDUser user = INDUser.getUserFromApiUser(apiUser);
        user.isAuthenticated = true;
        INDAppData.getInstance().setUser(application, user);
        return user;
    }
}

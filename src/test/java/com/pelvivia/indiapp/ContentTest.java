/*
 * Drives the signed-in screens end to end: each test signs up a new account through the API,
 * builds ContentActivity with Robolectric, then taps views and checks what the screens, toasts,
 * started intents and server records show. Server answers arrive asynchronously, so every check
 * that depends on one goes through waitFor, which runs main-thread frames until the condition
 * holds or thirty seconds pass. The helpers find fragments and views by walking the fragment
 * manager's list and the view tree each time, not by holding references. hash and isLiked read
 * user, so they work only after start has run.
 */
package com.pelvivia.indiapp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvivia.indiapp.api.INDApiService;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.base.INDConfigurations;
import com.pelvivia.indiapp.common.base.INDHashUtility;
import com.pelvivia.indiapp.common.base.INDUser;
import com.pelvivia.indiapp.common.components.fragments.INDMenuFragment;
import com.pelvivia.indiapp.common.components.models.INDScrollViewItemFactory;
import com.pelvivia.indiapp.common.components.views.INDFilterValue;
import com.pelvivia.indiapp.common.components.views.INDFilterView;
import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuItem;
import com.pelvivia.indiapp.common.components.views.scrollviewitems.INDScrollViewItem;
import com.pelvivia.indiapp.content.activities.ContentActivity;
import com.pelvivia.indiapp.content.fragments.EntityFragment;
import com.pelvivia.indiapp.content.fragments.HomeExploreFragment;
import com.pelvivia.indiapp.content.fragments.HomeFeedFragment;
import com.pelvivia.indiapp.content.fragments.HomeMyChannelFragment;
import com.pelvivia.indiapp.content.fragments.HomeShoppingFragment;
import com.pelvivia.indiapp.entry.activities.EntryActivity;
import com.pelvivia.indiapp.settings.INDSettingsFragment;
import com.pelvivia.indiapp.submission.fragments.INDChallengeSubmissionFragment;
import com.pelvivia.indiapp.submission.fragments.INDMediaUploadingFragment;
import com.pelvivia.indiapp.submission.services.INDUploadService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in jobs, from ContentActivity against the stand-in server.
 */
public class ContentTest extends AppTestCase {

    /**
     * Each test instance gets a new unique address, so every test signs up its own account; the
     * password test reuses it to type and to hash.
     */
    private final String email = newEmail();
    /**
     * Set by start; hash and isLiked dereference it, so calling them before start throws.
     */
    private INDUser user;

    /**
     * The user is signed up and stored before the activity is built, so ContentActivity already
     * sees a signed-in user when setup takes it through create, start and resume.
     */
    private ContentActivity start() throws Exception {
        user = signedInUser(email);
        return Robolectric.buildActivity(ContentActivity.class).setup().get();
    }

    /**
     * Scans every fragment the support manager holds and keeps overwriting found, so it returns
     * the last match in the manager's list order, or null when none matches.
     */
    private static <T extends Fragment> T fragment(ContentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        return found;
    }

    private static <T extends Fragment> T waitForFragment(final ContentActivity activity, final Class<T> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A fragment can be registered before onCreateView has run; waiting for a non-null
                // view lets callers search its views straight away.
                return fragment(activity, type) != null && fragment(activity, type).getView() != null;
            }
        });
        return fragment(activity, type);
    }

    /**
     * Depth-first walk that checks the root itself first and then each child in index order, so
     * results follow on-screen tree order; a tree with no match gives an empty list.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static INDScrollView waitForItems(final Fragment fragment, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                INDScrollView scrollView = fragment.getView().findViewById(R.id.content_scroll_view);
                // The count must match exactly; if more items load than expected, this keeps
                // waiting until waitFor times out.
                return scrollView.getNumberOfScrollItems() == count;
            }
        });
        return fragment.getView().findViewById(R.id.content_scroll_view);
    }

    private static INDScrollViewItem item(Fragment fragment, String title) {
        for (INDScrollViewItem item : views(fragment.getView(), INDScrollViewItem.class)) {
            // Calling equals on the wanted title means an item whose own title is null is skipped
            // rather than throwing.
            if (title.equals(item.getItem().title)) {
                return item;
            }
        }
        // Only the first match in tree order is returned; no match fails the test at once instead
        // of waiting.
        throw new AssertionError("No item " + title);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void waitForText(final Fragment fragment, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view's text is read fresh on every poll, so a label changed after a server
                // answer is seen.
                return text.equals(text(fragment, id));
            }
        });
    }

    /**
     * Taps the home Explore item and waits for its entity screen to load.
     */
    private EntityFragment openFromExplore(ContentActivity activity, String title) throws Exception {
        HomeExploreFragment explore = waitForFragment(activity, HomeExploreFragment.class);
        // Explore is first given time to show its six items, so the item named by title exists
        // before it is tapped.
        waitForItems(explore, 6);
        click(item(explore, title));
        EntityFragment entity = waitForFragment(activity, EntityFragment.class);
        // The entity fragment appears before its data arrives; waiting for the title confirms the
        // content has loaded.
        waitForText(entity, R.id.title_view, title);
        return entity;
    }

    /**
     * A new service is built on every call, using the application as its context.
     */
    private static INDApiService api() {
        return INDApiServiceGenerator.createService(INDApiService.class, INDApplication.getInstance());
    }

    private String hash(String entityId) {
        String deviceId = INDApplication.getInstance().getDeviceId(INDApplication.getInstance());
        // Device id, user id, entity id and API key are concatenated in that order and MD5-hashed;
        // the server is expected to check the same string.
        return INDHashUtility.getMD5(deviceId + user.userID + entityId + INDConfigurations.getInstance().getApiKey());
    }

    private String isLiked(String entityId) throws Exception {
        String deviceId = INDApplication.getInstance().getDeviceId(INDApplication.getInstance());
        // The body comes back as the text "true" or "false", which the like test compares as
        // strings.
        return api().getLikeStatus(user.userID, entityId, deviceId, hash(entityId)).execute().body();
    }

    /**
     * A card without brand colors is framed by an outline over a clear fill, so its image and
     * title show. Drawn with the real graphics library, whose new paint is opaque black.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageCardsFrameTheirImageWithAnOutline() {
        // hasBrandColors is false, the case in which the card must fall back to the outline frame.
        INDApiResultSetItem item = new Gson().fromJson("{\"itemType\": \"image\", \"layout\": \"landscape\", \"title\": \"Run log 1\", \"imageUrl\": \"images/post.png\", \"imageMode\": \"crop\", \"infoStyle\": \"append_bottom_solid\", \"infoBackgroundStyle\": \"solid\", \"hasBrandColors\": false}", INDApiResultSetItem.class);
        View card = INDScrollViewItemFactory.getScrollViewItem(INDApplication.getInstance(), item);
        // Only the border layout's background is drawn, so the pixels tested below come from the
        // frame alone.
        Drawable border = card.findViewById(R.id.scrollview_image_border_layout).getBackground();
        // A 200 × 100 bitmap starts fully transparent, so a pixel stays 0 unless the border paints
        // it.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        border.setBounds(0, 0, 200, 100);
        border.draw(new Canvas(bitmap));
        // The centre pixel at (100, 50) must stay 0: a transparent fill lets the image show
        // through.
        assertEquals(0, bitmap.getPixel(100, 50));
        // One pixel below the top edge the outline must have painted something, so its alpha is
        // above zero.
        assertTrue(Color.alpha(bitmap.getPixel(100, 1)) > 0);
    }

    /**
     * Explore's images are asked for at the size of their column, and framed; the feed pages.
     */
    @Test
    public void homeTabsLoadTheirListsAndPage() throws Exception {
        // A copy-on-write list lets the loop below read the recorded requests while Picasso could
        // still be adding more.
        final List<Request> images = new CopyOnWriteArrayList<>();
        // Picasso.setSingletonInstance throws if a singleton already exists, so the private static
        // field is cleared first.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // The transformer records each request and returns it unchanged, so loading behaves
        // normally while the test keeps a log.
        Picasso.setSingletonInstance(new Picasso.Builder(INDApplication.getInstance()).requestTransformer(new Picasso.RequestTransformer() {
            @Override
            public Request transformRequest(Request request) {
                images.add(request);
                return request;
            }
        }).build());
        final ContentActivity activity;
        HomeExploreFragment explore;
        try {
            activity = start();
            explore = waitForFragment(activity, HomeExploreFragment.class);
            waitForItems(explore, 6);
        } finally {
            // Clearing again in finally means later tests get a default Picasso even if a wait
            // above fails.
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        }
        // Integer half of the screen width; for example a 1080-pixel-wide screen gives 540, and
        // the channel image URL must then end in width=540&height=540.
        int column = INDApplication.getInstance().getScreenWidth(activity.getResources()) / 2;
        Request channelImage = null;
        for (Request request : images) {
            // The last matching request wins; if none matches, channelImage stays null and the
            // next line fails with a NullPointerException.
            if (request.uri.toString().contains("images/channel.png?width=" + column + "&height=" + column)) {
                channelImage = request;
            }
        }
        // targetWidth and targetHeight are Picasso's resize target, so the image is both fetched
        // and resized at column size.
        assertEquals(column, channelImage.targetWidth);
        assertEquals(column, channelImage.targetHeight);
        assertNotNull(item(explore, "Urban Runners").findViewById(R.id.scrollview_image_border_layout).getBackground());
        // The shopping page is found and filled with its ten items without its tab being selected
        // here.
        waitForItems(waitForFragment(activity, HomeShoppingFragment.class), 10);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(3).select();
        HomeFeedFragment feedFragment = waitForFragment(activity, HomeFeedFragment.class);
        // The first feed page holds ten items.
        final INDScrollView feed = waitForItems(feedFragment, 10);
        // Scrolling to the very bottom asks for the next page; it is tried again until the first
        // page has been laid out.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (feed.getNumberOfScrollItems() > 10) {
                    return true;
                }
                // The child's bottom minus the viewport height is the deepest scroll offset; for
                // example a child ending at 3000 in an 800-pixel view scrolls to 2200. Returning
                // false makes waitFor run another frame and try again.
                feed.scrollTo(0, feed.getChildAt(0).getBottom() - feed.getHeight());
                return false;
            }
        });
        // The second page adds ten more, for twenty in all.
        waitForItems(feedFragment, 20);
        // The paging icon that the scroll to the end showed stays in view through later layouts.
        feed.requestLayout();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isLayoutRequested turns false once the layout pass asked for above has run.
                return !feed.isLayoutRequested();
            }
        });
        assertTrue(feed.findViewById(R.id.scrollview_paging_icon).isShown());
    }

    @Test
    public void aTappedItemOpensItsEntityWithItsSectionsAndBackClosesIt() throws Exception {
        ContentActivity activity = start();
        EntityFragment channel = openFromExplore(activity, "Urban Runners");
        // The first section, Latest, holds a title, a text, a video and an image item.
        waitForItems(channel, 4);
        // A channel's toolbar offers FOLLOW on the left and SHARE on the right.
        assertEquals("FOLLOW", text(channel, R.id.view_toolbar_left_button_label));
        assertEquals("SHARE", text(channel, R.id.view_toolbar_right_button_label));

        activity.onBackPressed();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Back must remove the entity fragment itself, not merely hide it.
                return fragment(activity, EntityFragment.class) == null;
            }
        });
    }

    /**
     * A tap on FOLLOW before the channel has loaded, while the server has not answered, does
     * nothing.
     */
    @Test
    public void followsAndUnfollowsAChannel() throws Exception {
        ContentActivity activity = start();
        HomeExploreFragment explore = waitForFragment(activity, HomeExploreFragment.class);
        waitForItems(explore, 6);
        EntityFragment channel;
        // The tap on FOLLOW is made inside a block synchronized on the server object, before the
        // channel has finished loading.
        synchronized (server()) {
            click(item(explore, "Urban Runners"));
            channel = waitForFragment(activity, EntityFragment.class);
            click(channel.getView().findViewById(R.id.view_toolbar_left_button));
        }
        // Once the block ends the channel finishes loading, and the label must still read FOLLOW,
        // showing the early tap changed nothing.
        waitForText(channel, R.id.view_toolbar_left_button_label, "FOLLOW");

        click(channel.getView().findViewById(R.id.view_toolbar_left_button));
        // The label flips on the tap itself; the toast is awaited separately because it comes
        // after the server's answer.
        assertEquals("UNFOLLOW", text(channel, R.id.view_toolbar_left_button_label));
        waitFor(toast("Added to Follow list."));

        click(channel.getView().findViewById(R.id.view_toolbar_left_button));
        assertEquals("FOLLOW", text(channel, R.id.view_toolbar_left_button_label));
        waitFor(toast("Removed from Follow list."));
    }

    /**
     * Leaving the post as soon as it has loaded, before its like status has arrived, is safe.
     */
    @Test
    public void likesAndUnlikesAPost() throws Exception {
        final ContentActivity activity = start();
        HomeExploreFragment explore = waitForFragment(activity, HomeExploreFragment.class);
        waitForItems(explore, 6);
        // As in the follow test, the tap and the hook below are set up inside a block synchronized
        // on the server object.
        synchronized (server()) {
            click(item(explore, "Morning run"));
            final TextView title = waitForFragment(activity, EntityFragment.class).getView().findViewById(R.id.title_view);
            // The title text changes when the post's data is bound, which is the moment the test
            // wants to leave.
            title.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                    // Removed at once, so only the first change schedules a back press.
                    title.removeTextChangedListener(this);
                    // Back comes right after the task that loaded the post and asked for its status.
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            activity.onBackPressed();
                        }
                    });
                }
            });
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The entity fragment must be gone before the test goes on.
                return fragment(activity, EntityFragment.class) == null;
            }
        });
        // The pause gives any answer still on its way time to arrive, and idle then runs whatever
        // the main looper has queued, now with the fragment closed; the test fails if that throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        EntityFragment post = openFromExplore(activity, "Morning run");
        // LIKE appears only once the like status has come back for the reopened post.
        waitForText(post, R.id.view_toolbar_left_button_label, "LIKE");

        click(post.getView().findViewById(R.id.view_toolbar_left_button));
        waitFor(toast("Added to Favorites"));
        // The server, asked directly, must now report the post as liked.
        assertEquals("true", isLiked("posts/morning-run"));

        click(post.getView().findViewById(R.id.view_toolbar_left_button));
        waitFor(toast("Removed from Favorites"));
        assertEquals("false", isLiked("posts/morning-run"));
    }

    @Test
    public void myChannelItemsOpenTheirEntity() throws Exception {
        ContentActivity activity = start();
        String deviceId = INDApplication.getInstance().getDeviceId(activity);
        // Following through the API instead of the UI puts exactly one channel in My Channel.
        api().follow(user.userID, "channels/urban-runners", deviceId, hash("channels/urban-runners")).execute();

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        HomeMyChannelFragment myChannel = waitForFragment(activity, HomeMyChannelFragment.class);
        waitForItems(myChannel, 1);
        click(item(myChannel, "Urban Runners"));
        waitForText(waitForFragment(activity, EntityFragment.class), R.id.title_view, "Urban Runners");
    }

    @Test
    public void entityHeadersShowTheVideoOrThePhoto() throws Exception {
        ContentActivity activity = start();
        EntityFragment video = openFromExplore(activity, "Trail tips");
        // A video entity shows the player and removes the photo from layout.
        assertEquals(View.VISIBLE, video.getView().findViewById(R.id.video_player_view).getVisibility());
        assertEquals(View.GONE, video.getView().findViewById(R.id.content_photo_view).getVisibility());
        // Going back first means the second open starts from the Explore list again.
        activity.onBackPressed();

        EntityFragment post = openFromExplore(activity, "Morning run");
        assertEquals(View.VISIBLE, post.getView().findViewById(R.id.content_photo_view).getVisibility());
        assertEquals(View.GONE, post.getView().findViewById(R.id.video_player_view).getVisibility());
    }

    /**
     * The opened filter view is as tall as its rows, here 120 dp, which on this screen is more
     * than 400 pixels.
     */
    @Test
    @Config(qualifiers = "xxxhdpi")
    public void filtersReloadTheList() throws Exception {
        ContentActivity activity = start();
        HomeShoppingFragment shopping = waitForFragment(activity, HomeShoppingFragment.class);
        waitForItems(shopping, 10);
        INDFilterView filterView = shopping.getView().findViewById(R.id.content_filter_view);
        assertEquals(View.VISIBLE, filterView.getVisibility());
        click(filterView.getHeaderFilterField());
        // At xxxhdpi the density factor is 4, so the 120 dp of rows become 120 × 4 = 480 pixels,
        // and the layout params must match.
        assertEquals(480, filterView.getIntrisicHeight());
        assertEquals(480, filterView.getLayoutParams().height);

        for (INDFilterValue value : views(shopping.getView(), INDFilterValue.class)) {
            // Every filter value titled Shoes is tapped; values with other titles are left alone.
            if (value.getINDApiQueryValue().title.equals("Shoes")) {
                click(value);
            }
        }
        waitForItems(shopping, 5);
        // The first item in tree order must come from the filtered list.
        assertEquals("Road shoe", views(shopping.getView(), INDScrollViewItem.class).get(0).getItem().title);
    }

    @Test
    public void menuShowsItsLinksAndOpensThem() throws Exception {
        ContentActivity activity = start();
        waitForFragment(activity, HomeExploreFragment.class);
        click(activity.findViewById(R.id.home_menu_icon_container));
        final INDMenuFragment menu = waitForFragment(activity, INDMenuFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The menu's items arrive asynchronously, so the wait is for all seven.
                return views(menu.getView(), INDMenuItem.class).size() == 7;
            }
        });

        click(menu.getView().findViewById(R.id.menu_close_button));
        // click runs one frame, which is enough for close to remove the menu fragment.
        assertNull(fragment(activity, INDMenuFragment.class));

        click(activity.findViewById(R.id.home_menu_icon_container));
        final INDMenuFragment again = waitForFragment(activity, INDMenuFragment.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return views(again.getView(), INDMenuItem.class).size() == 7;
            }
        });
        // performClick is called directly, with no frame run; waitForFragment then runs the frames
        // that open settings.
        menuItem(again, "Settings").performClick();
        waitForFragment(activity, INDSettingsFragment.class);
        // Opening a menu entry also closes the menu.
        assertNull(fragment(activity, INDMenuFragment.class));
    }

    private static INDMenuItem menuItem(INDMenuFragment menu, String title) {
        for (INDMenuItem item : views(menu.getView(), INDMenuItem.class)) {
            for (TextView label : views(item, TextView.class)) {
                // Any TextView inside the item may hold the label, and the comparison ignores
                // case.
                if (label.getText().toString().equalsIgnoreCase(title)) {
                    return item;
                }
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    @Test
    public void searchFindsItemsThatOpen() throws Exception {
        ContentActivity activity = start();
        waitForFragment(activity, HomeExploreFragment.class);
        click(activity.findViewById(R.id.home_search_button_container));
        EntityFragment search = waitForFragment(activity, EntityFragment.class);

        android.support.v7.widget.SearchView searchView = search.getView().findViewById(R.id.entity_search_view);
        // The second argument submits the query as well as setting it.
        searchView.setQuery("trail", true);
        waitForItems(search, 3);
        click(item(search, "Trail tips"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two back-stack entries: the search screen and the entity opened from its
                // results.
                return activity.getSupportFragmentManager().getBackStackEntryCount() == 2;
            }
        });
        // fragment returns the last EntityFragment in the manager's list, here the one opened from
        // the results.
        waitForText(fragment(activity, EntityFragment.class), R.id.title_view, "Trail tips");
    }

    @Test
    public void logoutForgetsTheUserAndReturnsToTheStart() throws Exception {
        ContentActivity activity = start();
        // Settings is opened directly through an action item instead of the menu.
        activity.open(new INDActionItem("Settings", INDActionItem.SCREEN, "settings"));
        INDSettingsFragment settings = waitForFragment(activity, INDSettingsFragment.class);
        // The version line is built from the app's version name and code.
        assertEquals("Version 3.0.0 (1)", text(settings, R.id.settings_version_text_view));

        click(settings.getView().findViewById(R.id.settings_logout_button));
        // The stored user is cleared during the click, before any frame beyond the one click runs.
        assertNull(INDAppData.getInstance().getUser(activity));
        // getNextStartedActivity removes the intent from the shadow's record, so it can be read
        // only once.
        assertEquals(EntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changesThePasswordFromSettings() throws Exception {
        ContentActivity activity = start();
        activity.open(new INDActionItem("Settings", INDActionItem.SCREEN, "settings"));
        INDSettingsFragment settings = waitForFragment(activity, INDSettingsFragment.class);
        click(settings.getView().findViewById(R.id.settings_change_password_button));
        // The reset screen is shown inside this activity; the wait is for its button to be
        // visible.
        waitForView(activity, R.id.reset_password_reset_button);
        assertEquals("Change Password", ((TextView) activity.findViewById(R.id.reset_password_title_text_view)).getText().toString());

        type(activity, R.id.reset_password_email_edit_text, email);
        type(activity, R.id.reset_password_password_edit_text, "password2");
        click(activity, R.id.reset_password_reset_button);
        waitFor(toast("Your password was changed."));
        // On success the reset screen is removed along with its button.
        assertNull(activity.findViewById(R.id.reset_password_reset_button));

        String deviceId = INDApplication.getInstance().getDeviceId(activity);
        // The login hash is device id, email, password and API key; unlike the signup hash it has
        // no name, and it must use the new password.
        String hash = INDHashUtility.getMD5(deviceId + email + "password2" + INDConfigurations.getInstance().getApiKey());
        assertTrue(api().authLoginIndi(email, "password2", deviceId, hash).execute().isSuccessful());
    }

    /**
     * Routing by action type: lists and entities open an entity screen, pages the browser, and
     * app screens their fragment; other types are ignored.
     */
    @Test
    public void actionTypesRouteToTheirScreens() throws Exception {
        ContentActivity activity = start();
        waitForFragment(activity, HomeExploreFragment.class);

        activity.open(new INDActionItem("Manage Channel", INDActionItem.PAGE, "/account/profile"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page path is joined to the local server's host and the port taken from the stub.port
        // property.
        assertEquals("http://127.0.0.1:" + Integer.getInteger("stub.port") + "/account/profile", page.getDataString());

        activity.open(new INDActionItem("Nothing", INDActionItem.TYPE_UNDEFINED, "x"));
        activity.open(new INDActionItem("Select", INDActionItem.SELECT, "x"));
        // Neither TYPE_UNDEFINED nor SELECT adds to the back stack or starts anything.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Null here also shows that the page intent was already consumed at the earlier read.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The type is given as the string "grid", so the name mapping is used; the list opens as
        // an entity screen with five items.
        activity.open(new INDActionItem("Shoes", "grid", "lists/shoes", null));
        waitForItems(waitForFragment(activity, EntityFragment.class), 5);

        activity.open(new INDActionItem("My Channel", INDActionItem.SCREEN, "mychannel"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Opening My Channel clears the back stack rather than pushing a screen.
                return activity.getSupportFragmentManager().getBackStackEntryCount() == 0;
            }
        });
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void sharesTheEntityUrlWithTheChosenApp() throws Exception {
        ContentActivity activity = start();
        // A single extra activity is registered for plain-text ACTION_SEND with the default
        // category, so the share chooser lists exactly one target.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName messenger = new ComponentName("com.example.messenger", "com.example.messenger.ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        EntityFragment channel = openFromExplore(activity, "Urban Runners");
        click(channel.getView().findViewById(R.id.view_toolbar_right_button));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        // Choosing row 0 must start that activity directly with the share text.
        shadowOf(dialog.getListView()).performItemClick(0);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(messenger, share.getComponent());
        // The shared text is the share URL built from the channel's id.
        assertEquals("https://share.example/channels/urban-runners", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the open challenge and taps SUBMIT once the server has said it takes submissions.
     */
    private static INDChallengeSubmissionFragment openSubmission(ContentActivity activity) throws Exception {
        EntityFragment challenge = waitForFragment(activity, EntityFragment.class);
        // The label can appear before the button is enabled, so both are awaited.
        waitForText(challenge, R.id.view_toolbar_left_button_label, "SUBMIT");
        final View toolbar = challenge.getView().findViewById(R.id.entity_toolbar);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isLeftButtonEnabled is a private field of the toolbar view, read by reflection;
                // the tap would do nothing while it is false.
                return ReflectionHelpers.<Boolean>getField(toolbar, "isLeftButtonEnabled");
            }
        });
        click(challenge.getView().findViewById(R.id.view_toolbar_left_button));
        return waitForFragment(activity, INDChallengeSubmissionFragment.class);
    }

    /**
     * Accepts the rules and picks the file; the upload service is then started.
     */
    private static Intent pickAndStartUpload(ContentActivity activity, INDChallengeSubmissionFragment rules, Uri uri) throws Exception {
        click(rules.getView().findViewById(R.id.challenge_submission_continue_button));
        // The picker is recorded as started for a result, and this read removes it from the
        // record.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        // Delivering RESULT_OK with the Uri as data is what a real picker would send back.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitForFragment(activity, INDMediaUploadingFragment.class);

        // The service is only recorded as started; each test then runs it itself.
        Intent upload = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(INDUploadService.class.getName(), upload.getComponent().getClassName());
        return upload;
    }

    @Test
    public void submitsAPhotoThatArrivesWholeOnTheServer() throws Exception {
        // With 8192-byte blocks the 30000-byte photo cannot go as one block: 3 × 8192 = 24576,
        // leaving 5424.
        server().setBlockSize(8192);
        byte[] photo = new byte[30000];
        // A fixed seed gives the same photo bytes on every run.
        new Random(7).nextBytes(photo);
        ContentActivity activity = start();
        Uri uri = MediaProvider.add(activity, "spring.jpg", photo);

        openFromExplore(activity, "Spring Sprint");
        INDChallengeSubmissionFragment rules = openSubmission(activity);
        assertEquals("Accept & Upload", text(rules, R.id.challenge_submission_continue_button));
        Intent upload = pickAndStartUpload(activity, rules, uri);

        // handleIntent runs the service's work on the test thread, so the upload finishes before
        // the toast is awaited.
        Robolectric.buildIntentService(INDUploadService.class, upload).create().handleIntent();
        waitFor(toast("Your submission was uploaded."));
        assertNull(fragment(activity, INDMediaUploadingFragment.class));
        assertNotNull(fragment(activity, EntityFragment.class));

        // The server saves uploads under the directory set in AppTestCase, in a folder named after
        // the challenge id with "/" replaced by "_", and the file is named by user id and original
        // file name.
        byte[] arrived = Files.readAllBytes(Paths.get("target", "test-uploads", "challenges_spring-sprint", user.userID + "-spring.jpg"));
        // The saved file must match the photo byte for byte.
        assertArrayEquals(photo, arrived);
    }

    /**
     * Cancel leaves the rules; an upload of a file the provider no longer has ends with the app's
     * message, and one the server refuses, here for a session that has since signed in
     * elsewhere, with the server's.
     */
    @Test
    public void submissionCancelsAndShowsAnUploadError() throws Exception {
        ContentActivity activity = start();
        // Twenty thousand zero bytes are enough, since this upload is expected to be refused.
        Uri uri = MediaProvider.add(activity, "late.jpg", new byte[20000]);
        openFromExplore(activity, "Spring Sprint");

        click(openSubmission(activity).getView().findViewById(R.id.challenge_submission_cancel_button));
        // Cancel removes the rules fragment without starting a picker.
        assertNull(fragment(activity, INDChallengeSubmissionFragment.class));

        // The provider has no file at this Uri, so reading it fails inside the service.
        Uri gone = Uri.parse("content://com.example.documents/gone.jpg");
        Intent upload = pickAndStartUpload(activity, openSubmission(activity), gone);
        Robolectric.buildIntentService(INDUploadService.class, upload).create().handleIntent();
        waitFor(toast("Your submission could not be uploaded."));

        upload = pickAndStartUpload(activity, openSubmission(activity), uri);
        String deviceId = INDApplication.getInstance().getDeviceId(activity);
        // This login happens after the upload intent was built and before the service runs.
        api().authLoginIndi(email, "password1", deviceId, INDHashUtility.getMD5(deviceId + email + "password1" + INDConfigurations.getInstance().getApiKey())).execute();

        Robolectric.buildIntentService(INDUploadService.class, upload).create().handleIntent();
        waitFor(toast("Sign in first."));
        // After a refusal the uploading screen is closed and the challenge stays open.
        assertNull(fragment(activity, INDMediaUploadingFragment.class));
        assertNotNull(fragment(activity, EntityFragment.class));
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the newest toast is compared, so a wait for text that an earlier toast also
                // showed would pass at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}

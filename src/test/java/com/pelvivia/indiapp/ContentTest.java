package com.pelvivia.indiapp;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelvivia.indiapp.common.components.views.INDScrollView;
import com.pelvivia.indiapp.content.activities.ContentActivity;
import com.pelvivia.indiapp.content.fragments.HomeExploreFragment;
import com.pelvivia.indiapp.content.fragments.HomeFeedFragment;
import com.pelvivia.indiapp.content.fragments.HomeShoppingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/**
 * The signed-in jobs, from ContentActivity against the stand-in server.
 */
public class ContentTest extends AppTestCase {

    private ContentActivity start() throws Exception {
        signedInUser();
        return Robolectric.buildActivity(ContentActivity.class).setup().get();
    }

    private static <T extends Fragment> T fragment(ContentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static INDScrollView waitForItems(final View root, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                INDScrollView scrollView = root.findViewById(R.id.content_scroll_view);
                return scrollView != null && scrollView.getNumberOfScrollItems() == count;
            }
        });
        return root.findViewById(R.id.content_scroll_view);
    }

    @Test
    public void homeTabsLoadTheirLists() throws Exception {
        ContentActivity activity = start();
        waitForItems(fragment(activity, HomeExploreFragment.class).getView(), 6);
        waitForItems(fragment(activity, HomeShoppingFragment.class).getView(), 10);

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(3).select();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment(activity, HomeFeedFragment.class) != null && fragment(activity, HomeFeedFragment.class).getView() != null;
            }
        });
        INDScrollView feed = waitForItems(fragment(activity, HomeFeedFragment.class).getView(), 10);
        feed.scrollTo(0, feed.getChildAt(0).getBottom() - feed.getHeight());
        waitForItems(fragment(activity, HomeFeedFragment.class).getView(), 20);
    }
}

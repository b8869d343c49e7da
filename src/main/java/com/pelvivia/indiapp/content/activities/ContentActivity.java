/*
 * Routes every tap from the hosted screens through open, which turns API result items, sections,
 * menu links and settings buttons into INDActionItems and pushes the matching fragment or starts
 * an outside activity. A challenge submission runs in steps: the continue button stores the submit
 * data and opens a media picker, onActivityResult starts INDUploadService and registers a local
 * broadcast receiver, then swaps the rules screen for a progress screen. The receiver's callbacks
 * feed progress to that screen until endUpload unregisters the receiver and pops it. Logging out
 * clears the stored user and restarts EntryActivity in a fresh task.
 */
package com.pelvivia.indiapp.content.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.pelvivia.indiapp.R;
import com.pelvivia.indiapp.api.INDApiServiceGenerator;
import com.pelvivia.indiapp.api.models.INDApiEntity;
import com.pelvivia.indiapp.api.models.INDApiEntitySection;
import com.pelvivia.indiapp.api.models.INDApiMenuItem;
import com.pelvivia.indiapp.api.models.INDApiResultSetItem;
import com.pelvivia.indiapp.api.models.INDApiSubmitData;
import com.pelvivia.indiapp.common.base.INDActionItem;
import com.pelvivia.indiapp.common.base.INDAppData;
import com.pelvivia.indiapp.common.base.INDApplication;
import com.pelvivia.indiapp.common.components.fragments.INDMenuFragment;
import com.pelvivia.indiapp.common.components.views.menuitems.INDMenuItem;
import com.pelvivia.indiapp.content.fragments.EntityFragment;
import com.pelvivia.indiapp.content.fragments.HomeFragment;
import com.pelvivia.indiapp.entry.activities.EntryActivity;
import com.pelvivia.indiapp.entry.fragments.INDResetPasswordFragment;
import com.pelvivia.indiapp.settings.INDSettingsFragment;
import com.pelvivia.indiapp.sharing.INDShareItem;
import com.pelvivia.indiapp.sharing.INDShareOptionAdapter;
import com.pelvivia.indiapp.submission.fragments.INDChallengeSubmissionFragment;
import com.pelvivia.indiapp.submission.fragments.INDMediaUploadingFragment;
import com.pelvivia.indiapp.submission.models.INDUploadEventReceiver;
import com.pelvivia.indiapp.submission.models.INDUploadMedia;
import com.pelvivia.indiapp.submission.services.INDUploadService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * Hosts the signed-in screens in one container: home below, and each screen opened from it on
 * top, on the back stack, so Back closes it. Taps on items, sections, menu links and settings
 * buttons all arrive here as INDActionItems and are routed by their action type.
 */
public class ContentActivity extends AppCompatActivity implements HomeFragment.HomeFragmentListener,
    EntityFragment.INDEntityFragmentListener,
    INDMenuFragment.INDMenuFragmentListener,
    INDSettingsFragment.INDSettingsFragmentListener,
    INDResetPasswordFragment.INDResetPasswordFragmentListener,
    INDChallengeSubmissionFragment.INDChallengeSubmissionFragmentListener,
    INDUploadEventReceiver.INDUploadEventReceiverListener
{
    /**
     * Request code for the media picker; onActivityResult acts only on results carrying it.
     */
    private static final int MEDIA_REQUEST = 1;
    /**
     * Tag the home fragment is added under, so the same instance can be found again after the
     * activity is recreated.
     */
    private static final String HOME = "home";
    private static final int MY_CHANNEL_TAB = 2;

    /**
     * Set in onCreate, either freshly built or found by tag; openScreen("mychannel") calls into
     * it.
     */
    private HomeFragment homeFragment;
    /**
     * Holds the challenge's data across the picker round trip, since the picker's result carries
     * only the chosen media URI.
     */
    private INDApiSubmitData pendingSubmitData;
    /**
     * Non-null only while this activity's progress screen is shown; endUpload clears it before
     * popping that screen.
     */
    private INDMediaUploadingFragment uploadingFragment;
    /**
     * Null whenever no receiver is registered; register and unregister use it as their guard, so
     * at most one receiver is registered at a time.
     */
    private INDUploadEventReceiver uploadEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        // Only a fresh start adds home; after recreation the fragment manager restores it, and
        // adding again would stack a second home.
        if (savedInstanceState == null)
        {
            homeFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_fragment_container, homeFragment, HOME).commit();
        }
        else
        {
            homeFragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(HOME);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering releases the receiver that calls back into this activity, so upload events
        // stop once it is destroyed.
        unregisterUploadEventReceiver();
        super.onDestroy();
    }

    // Navigation.

    /**
     * Shows the screen above the current one and puts it on the back stack.
     */
    private void push(Fragment fragment)
    {
        // add rather than replace keeps the screens below alive, so popping reveals them as they
        // were; the state-loss commit also allows pushing from callbacks that may run after state
        // was saved.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.content_fragment_container, fragment)
            .addToBackStack(null)
            .commitAllowingStateLoss();
    }

    private void pop()
    {
        // The pop is asynchronous; it removes the top screen when pending transactions next run.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Entities and channels open an entity, lists and grids a list (grids in two columns), pages a
     * web page and screens one of the app's own screens. Other types do nothing here.
     */
    public void open(INDActionItem actionItem)
    {
        switch (actionItem.getType())
        {
            case INDActionItem.ENTITY:
            case INDActionItem.CHANNEL:
            case INDActionItem.LIST:
            case INDActionItem.GRID:
                EntityFragment entityFragment = EntityFragment.newInstance(actionItem);
                // For example, GRID gives no header, no parallax and two columns, while CHANNEL
                // gives a parallax header in one column.
                boolean isEntity = actionItem.getType() == INDActionItem.ENTITY || actionItem.getType() == INDActionItem.CHANNEL;
                entityFragment.setIsHeaderVisible(isEntity);
                entityFragment.setIsParallax(isEntity);
                entityFragment.setIsCollectionBarVisible(true);
                entityFragment.setIsTwoColumns(actionItem.getType() == INDActionItem.GRID);
                entityFragment.setINDEntityFragmentListener(this);
                push(entityFragment);
                break;
            case INDActionItem.PAGE:
                // A relative resource is resolved against the API base URL, and an absolute one
                // replaces it; resolve returns null when the result is not a valid http or https
                // URL, and then nothing opens.
                HttpUrl pageUrl = HttpUrl.get(INDApiServiceGenerator.API_BASE_URL).resolve(actionItem.getResource());
                if (pageUrl != null)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl.toString())));
                }
                break;
            case INDActionItem.SCREEN:
                openScreen(actionItem.getResource());
                break;
            default:
                break;
        }
    }

    private void openScreen(String screen)
    {
        // Unknown screen names fall through to the default and do nothing.
        switch (screen)
        {
            case "settings":
                INDSettingsFragment settingsFragment = new INDSettingsFragment();
                settingsFragment.setINDSettingsFragmentListener(this);
                push(settingsFragment);
                break;
            case "mychannel":
                // Back to home, on its My Channel tab.
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // The inclusive pop runs immediately, so every pushed screen is gone and home is
                // showing before its tab changes.
                homeFragment.selectTabAtIndex(MY_CHANNEL_TAB);
                break;
            case "resetpassword":
                INDResetPasswordFragment resetPasswordFragment = new INDResetPasswordFragment();
                resetPasswordFragment.setResetType(INDResetPasswordFragment.CHANGE);
                resetPasswordFragment.setINDResetPasswordFragmentListener(this);
                push(resetPasswordFragment);
                break;
            default:
                break;
        }
    }

    private void open(INDApiResultSetItem item)
    {
        // The API's action type string is parsed case-insensitively; an unknown one becomes
        // TYPE_UNDEFINED, which open ignores.
        open(new INDActionItem(item.title, item.actionType, item.actionResource, item.actionData));
    }

    private void open(INDApiEntitySection section)
    {
        // Sections pass no resourceData, so a section never turns into a search.
        open(new INDActionItem(section.title, section.actionType, section.actionResource, null));
    }

    // HomeFragmentListener

    @Override
    public void onHomeFragmentScrollSectionSelected(INDApiEntitySection section)
    {
        open(section);
    }

    @Override
    public void onHomeFragmentScrollItemSelected(INDApiResultSetItem item)
    {
        open(item);
    }

    @Override
    public void onHomeFragmentMenuButtonClicked()
    {
        // The menu is pushed like any screen, so its close button and Back both pop it.
        INDMenuFragment menuFragment = new INDMenuFragment();
        menuFragment.setINDMenuFragmentListener(this);
        push(menuFragment);
    }

    @Override
    public void onHomeFragmentSearchButtonClicked()
    {
        // The search bar loads the "indi" search entity, whose results can be opened like any item.
        EntityFragment searchFragment = EntityFragment.newInstance(null);
        searchFragment.setIsSearchVisible(true);
        searchFragment.setIsToolBarHidden(true);
        searchFragment.setIsCollectionBarVisible(true);
        searchFragment.setINDEntityFragmentListener(this);
        push(searchFragment);
    }

    // INDEntityFragmentListener

    @Override
    public void onEntityFragmentBackButtonClicked()
    {
        pop();
    }

    @Override
    public void onEntityFragmentScrollSectionSelected(INDApiEntitySection section)
    {
        open(section);
    }

    @Override
    public void onEntityFragmentScrollItemSelected(INDApiResultSetItem item)
    {
        open(item);
    }

    /**
     * Offers the apps that take shared text; the chosen one is sent the entity's share URL.
     */
    @Override
    public void onEntityFragmentRequestForShare(final INDApiEntity entity)
    {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, entity.shareUrl);

        final List<INDShareItem> shareItems = new ArrayList<>();
        // Each app that can take plain shared text becomes one row; the dialog's row position
        // indexes back into this same list.
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, 0))
        {
            INDShareItem shareItem = new INDShareItem();
            shareItem.setResolveInfo(resolveInfo);
            shareItem.setDisplayName(resolveInfo.loadLabel(getPackageManager()).toString());
            shareItem.setPackageName(resolveInfo.activityInfo.packageName);
            shareItems.add(shareItem);
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Share");
        alertBuilder.setAdapter(new INDShareOptionAdapter(this, shareItems), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int position)
            {
                ResolveInfo resolveInfo = shareItems.get(position).getResolveInfo();
                // Naming the chosen activity sends the intent straight to it instead of showing
                // the system chooser.
                shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                startActivity(shareIntent);
            }
        });
        alertBuilder.show();
    }

    @Override
    public void onEntityFragmentRequestForSubmission(INDApiSubmitData submitData)
    {
        // Pushed over the entity screen; its cancel button pops it back off.
        INDChallengeSubmissionFragment challengeSubmissionFragment = INDChallengeSubmissionFragment.newInstance(submitData);
        challengeSubmissionFragment.setINDChallengeSubmissionFragmentListener(this);
        push(challengeSubmissionFragment);
    }

    // INDMenuFragmentListener

    @Override
    public void onCloseButtonClick()
    {
        pop();
    }

    @Override
    public void onMenuItemClick(INDMenuItem menuItem, INDApiMenuItem apiMenuItem, INDActionItem actionItem)
    {
        // The menu closes before its link opens.
        getSupportFragmentManager().popBackStackImmediate();
        // The menu pop has already finished, so the link's screen lands on top of what was under
        // the menu and Back from it skips the menu.
        open(actionItem);
    }

    // INDSettingsFragmentListener

    @Override
    public void onBackButtonClick()
    {
        pop();
    }

    @Override
    public void onLogoutButtonClick()
    {
        // A null user removes the stored one, so the next start finds no user.
        INDAppData.getInstance().setUser(this, null);

        Intent intent = new Intent(this, EntryActivity.class);
        // Clearing the task drops every signed-in screen, so Back from the entry screen cannot
        // return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSettingsButtonClick(INDActionItem item)
    {
        open(item);
    }

    // INDResetPasswordFragmentListener

    @Override
    public void onResetPasswordBackButtonClick()
    {
        pop();
    }

    @Override
    public void onResetPasswordSuccess()
    {
        INDApplication.getInstance().showToast(this, "Your password was changed.");
        // Only pops after success; on failure the reset screen stays for another try.
        pop();
    }

    // Challenge submission.

    /**
     * Asks for a photo or a video, as the challenge takes; the upload starts in onActivityResult.
     */
    @Override
    public void onINDChallengeSubmissionFragmentContinueButtonClick(INDApiSubmitData submitData)
    {
        pendingSubmitData = submitData;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // A PHOTO challenge picks images; any other media type picks videos.
        intent.setType(INDApiSubmitData.getMediaTypeFromString(submitData.mediaType) == INDApiSubmitData.PHOTO ? "image/*" : "video/*");
        startActivityForResult(intent, MEDIA_REQUEST);
    }

    @Override
    public void onINDChallengeSubmissionFragmentCancelButtonClick()
    {
        pop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, a result without a URI, or no pending data leaves the rules screen
        // in place and starts nothing.
        if (requestCode == MEDIA_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null && pendingSubmitData != null)
        {
            INDUploadMedia media = new INDUploadMedia();
            media.uri = data.getData();
            media.mediaType = INDApiSubmitData.getMediaTypeFromString(pendingSubmitData.mediaType);

            // Registering before the service starts keeps its first broadcasts from arriving while
            // no receiver is listening, since local broadcasts are not queued.
            registerUploadEventReceiver();

            Intent intent = new Intent(this, INDUploadService.class);
            // These extra keys must match the ones INDUploadService reads.
            intent.putExtra("MEDIA", media);
            intent.putExtra("SUBMIT_DATA", pendingSubmitData);
            startService(intent);

            // The rules give way to the upload's progress.
            pop();
            // The pop and push run in order, so the progress screen takes the rules screen's place
            // on the back stack.
            uploadingFragment = new INDMediaUploadingFragment();
            push(uploadingFragment);
        }
    }

    private void registerUploadEventReceiver()
    {
        if (uploadEventReceiver == null)
        {
            uploadEventReceiver = new INDUploadEventReceiver();
            uploadEventReceiver.setINDUploadEventReceiverListener(this);
            // The filter admits only the service's upload events.
            LocalBroadcastManager.getInstance(this).registerReceiver(uploadEventReceiver, new IntentFilter(INDUploadService.UPLOAD_EVENT));
        }
    }

    private void unregisterUploadEventReceiver()
    {
        if (uploadEventReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadEventReceiver);
            // Clearing the field lets a later upload register a fresh receiver.
            uploadEventReceiver = null;
        }
    }

    // INDUploadEventReceiverListener

    @Override
    public void onUploadStart()
    {
        // A started upload shows as 0 progress.
        onUploadProgress(0);
    }

    @Override
    public void onUploadProgress(float progress)
    {
        // Events that arrive while no progress screen is recorded, such as after endUpload, are
        // dropped.
        if (uploadingFragment != null)
        {
            uploadingFragment.setUploadProgress(progress);
        }
    }

    @Override
    public void onUploadComplete()
    {
        endUpload("Your submission was uploaded.");
    }

    @Override
    public void onError(String errorDetails)
    {
        // A null error detail falls back to a generic message.
        endUpload(errorDetails != null ? errorDetails : "Your submission could not be uploaded.");
    }

    /**
     * Says how the upload ended and returns to the challenge.
     */
    private void endUpload(String message)
    {
        // Unregistering first stops further events for this upload before the screen changes.
        unregisterUploadEventReceiver();
        INDApplication.getInstance().showToast(this, message);
        // Pops only the progress screen this activity pushed; with none recorded, the toast still
        // shows but no screen is removed.
        if (uploadingFragment != null)
        {
            uploadingFragment = null;
            pop();
        }
    }
}

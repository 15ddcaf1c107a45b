/*
 * Opens the main screen and waits until the daily cards are cached under "recommend_daily". It
 * then selects tab index 4 and checks the daily fragment: two cards, with the first card's text
 * indented by four spaces. Copy, favourite and share are tapped in turn, with a real sleep between
 * taps so the click guard accepts each one.
 */
package com.mh.shortx.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.mh.shortx.App;
import com.mh.shortx.R;
import com.mh.shortx.ui.dialog.favor.FavorBucketDialog;
import com.mh.shortx.ui.dialog.share.ShareFeedsDialogFragment;
import com.mh.shortx.ui.main.MainViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.core.ConfigManager;
import download.DownloadRequest;
import host.Backend;
import app.core.ObjectStore;
import app.platform.ClickGuard;

/** The daily tab: the cards that the start fetched from the server, with copy, favourite and share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DailyFragmentTest {

    @Test
    public void theDailyTabShowsTheFetchedCardsAndCopiesFavoursAndSharesThem() throws Exception {
        App app = App.getInstance();
        ObjectStore.getByType(ClickGuard.class).lastTag = null; // no tap of another test counts
        // Needed because the copy also downloads the card's picture into the album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        // The main screen's start asks the server for the daily cards and keeps them.
        Backend.await(() -> ConfigManager.getInstance().getCached("recommend_daily") != null);
        // Index 4 is the daily tab; idling commits its fragment so it can be found below.
        main.tabHost.selectIndex(4);
        ShadowLooper.idleMainLooper();
        // The fragment is looked up by the tag of the tab that is now current.
        DailyFragment daily = (DailyFragment) main.getSupportFragmentManager().findFragmentByTag(main.currentTab.tag);

        assertEquals(2, daily.adapter.getCount());
        // Both views show the text with four leading spaces; the copied text checked below has
        // none.
        assertEquals("    You will shine.", daily.titleView.getText().toString());
        assertEquals("    每日一句", daily.contentView.getText().toString());

        daily.requireView().findViewById(R.id.btn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Title and content joined by one newline, without the indent.
        assertEquals("You will shine.\n每日一句", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // ... and its picture is downloaded into the album.
        Intent download = shadowOf(app).getNextStartedService();
        // The started service's "data" extra is a DownloadRequest whose URL is the current card's
        // icon.
        assertEquals(daily.currentBean.getIcon(), ((DownloadRequest) download.getSerializableExtra("data")).getUrl());

        Thread.sleep(350); // taps closer than 300 ms count as one
        daily.requireView().findViewById(R.id.btn_fav).performClick();
        ShadowLooper.idleMainLooper();
        // Favourite opens the bucket dialog on the activity's fragment manager, tagged with the
        // dialog's simple class name.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(FavorBucketDialog.class.getSimpleName()));

        Thread.sleep(350);
        daily.requireView().findViewById(R.id.btn_share).performClick();
        ShadowLooper.idleMainLooper();
        // The share sheet, by contrast, is on the fragment's child manager.
        assertNotNull(daily.getChildFragmentManager().findFragmentByTag(ShareFeedsDialogFragment.class.getSimpleName()));
    }
}

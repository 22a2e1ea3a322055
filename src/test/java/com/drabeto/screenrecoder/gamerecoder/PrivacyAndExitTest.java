/*
 * Drives the privacy-policy and exit activities under Robolectric. The policy's web view must load
 * the bundled privacy.html asset, and a progress dialog must show only between the page-start and
 * page-finish callbacks. Each exit button must finish the activity.
 */
package com.drabeto.screenrecoder.gamerecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndExitTest {

    @Test
    public void thePrivacyPolicyShowsItsPageWithAProgressDialogWhileItLoads() {
        FNCY_PrivacyPolicy activity = Robolectric.buildActivity(FNCY_PrivacyPolicy.class).setup().get();
        WebView web = activity.findViewById(R.id.web);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
        // the page load itself is the device's part
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "file:///android_asset/privacy.html", null);
        // The latest dialog is taken right after onPageStarted, so it is the one that callback
        // opened, and the same dialog must be hidden after onPageFinished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(web, "file:///android_asset/privacy.html");
        assertFalse(progress.isShowing());
    }

    @Test
    public void exitYesClosesTheAppAndNoGoesBack() {
        FNCY_ExitActivity yes = Robolectric.buildActivity(FNCY_ExitActivity.class).setup().get();
        yes.findViewById(R.id.exit_yes).performClick();
        assertTrue(yes.isFinishing());

        // A fresh activity is built for the second button because the first one is already
        // finishing.
        FNCY_ExitActivity no = Robolectric.buildActivity(FNCY_ExitActivity.class).setup().get();
        no.findViewById(R.id.exit_no).performClick();
        assertTrue(no.isFinishing());
    }
}

/*
 * Checks the view helpers against a started Unity activity: a toast is queued to the main looper
 * and shown only once it idles, showWebBrowser opens the URL with an ACTION_VIEW intent, and
 * displayWebView adds a window overlay holding a WebView whose first child is a close button.
 * Clicking close removes and empties the overlay, after which further WebBrowser calls change
 * nothing.
 */
package com.talveto.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.CSharp;
import com.talveto.component.ComponentManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ViewTest {

    @Test
    public void toastShowsTheTextOnTheMainThread() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        ComponentManager.showToastMessage("saved");
        // No toast before the looper idles shows that showToastMessage posts to the main thread
        // instead of showing the toast on the caller's thread.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        unity.pause().stop().destroy();
    }

    @Test
    public void webViewOverlayLoadsPagesAndCloses() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        WebBrowser.showWebBrowser(Map.of("url", "https://example.com/"));
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/", intent.getDataString());

        ShadowWindowManagerImpl windows = Shadow.extract(unity.get().getWindowManager());
        // Counting first lets the check see exactly one new window view, whatever the activity had
        // added before.
        int before = windows.getViews().size();
        WebBrowser.displayWebView(0, 0, 320, 480);
        shadowOf(Looper.getMainLooper()).idle();
        List<android.view.View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        // The overlay is the last view added; the WebView and its close button are reached by
        // position.
        FrameLayout overlay = (FrameLayout) views.get(views.size() - 1);
        WebView webView = (WebView) overlay.getChildAt(0);
        Button close = (Button) webView.getChildAt(0);

        WebBrowser.updateURL("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
        WebBrowser.updateURLWithPost("https://example.com/form", "a=1");

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows.getViews().contains(overlay));
        assertTrue(overlay.getChildCount() == 0);
        // Once removed, a second remove and a new page do nothing.
        WebBrowser.removeWebView();
        WebBrowser.updateURL("https://example.com/");
        // Idling runs anything those late calls queued, so the test fails if they throw before
        // teardown.
        shadowOf(Looper.getMainLooper()).idle();
        unity.pause().stop().destroy();
    }
}

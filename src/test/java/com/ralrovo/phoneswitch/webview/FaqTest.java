/*
 * Checks both FAQ screens. Clicking the send button on either one sets the "FaqQuaryButtonClick"
 * preference to true and finishes the screen. The web screen must also load the link passed in
 * FAQ_LINK_KEY. queryFlag reads that preference from the default shared preferences and returns
 * false when it is absent.
 */
package com.ralrovo.phoneswitch.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.ralrovo.phoneswitch.R;
import com.ralrovo.phoneswitch.ui.activities.StaticFAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private static boolean queryFlag() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("FaqQuaryButtonClick", false);
    }

    @Test
    public void staticFaqQueryButtonSetsTheFlagAndCloses() {
        // The static screen needs no extras.
        StaticFAQActivity faq = Robolectric.buildActivity(StaticFAQActivity.class).setup().get();
        faq.findViewById(R.id.sendDataText).performClick();
        assertTrue(queryFlag());
        assertTrue(faq.isFinishing());
    }

    @Test
    public void webFaqLoadsTheLinkAndItsButtonSetsTheFlag() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQActivity.class)
                .putExtra("FAQ_LINK_KEY", "http://127.0.0.1/faq.html");
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        WebView web = faq.findViewById(R.id.faq_webView);
        assertEquals("http://127.0.0.1/faq.html", shadowOf(web).getLastLoadedUrl());
        // The web screen's button has its own id but must set the same preference as the static
        // one.
        faq.findViewById(R.id.txt_send_data).performClick();
        assertTrue(queryFlag());
        assertTrue(faq.isFinishing());
    }
}

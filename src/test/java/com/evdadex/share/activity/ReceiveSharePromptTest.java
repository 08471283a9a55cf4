/*
 * Checks the prompt whose layout depends on the from_where extra. The receiver variant shows the
 * count of received files and closes on a tap on its share layout. The sender-page variant hides
 * that layout, and its yes button broadcasts a request to send files before closing.
 */
package com.evdadex.share.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdadex.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiveSharePromptTest {

    /**
     * The file_size extra carries the number of files, which the receiver text uses; for example,
     * 1 gives "1 file received".
     */
    private static ReceiveSharePrompt open(String from, int count) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveSharePrompt.class)
                .putExtra("from_where", from).putExtra("file_size", count);
        return Robolectric.buildActivity(ReceiveSharePrompt.class, intent).setup().get();
    }

    @Test
    public void receiverPromptCountsTheFiles() {
        ReceiveSharePrompt prompt = open("from_receiver", 1);
        assertEquals("1 file received", ((TextView) prompt.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, prompt.pageLayout.getVisibility());
        prompt.shareLayout.performClick();
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void senderPageYesAsksToSend() {
        ReceiveSharePrompt prompt = open("from_sender_page", 3);
        assertEquals(View.GONE, prompt.shareLayout.getVisibility());
        prompt.findViewById(R.id.page_yes).performClick();
        // The last broadcast recorded for the application is the one the yes button sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("custom-event-name", last.getAction());
        assertTrue(last.getBooleanExtra("callSendFileProcess", false));
        assertTrue(prompt.isFinishing());
    }
}

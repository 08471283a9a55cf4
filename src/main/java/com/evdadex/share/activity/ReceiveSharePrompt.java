/*
 * Shows a prompt whose text and layout depend on the "from_where" extra, using the "file_size"
 * extra as a count. The sender and receiver cases show the share layout with a plural-aware count
 * message. The sender-page case shows the page layout instead. Tapping the background or the share
 * layout just closes the prompt, while the page "yes" button closes it and broadcasts a request to
 * start sending.
 */
package com.evdadex.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdadex.share.R;

public class ReceiveSharePrompt extends BaseShareActivity {
  public LinearLayout pageLayout;
  public RelativeLayout shareLayout;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.activity_receive_share_prompt);
    TextView textView = findViewById(R.id.desc);
    this.shareLayout = findViewById(R.id.share_layout);
    this.pageLayout = findViewById(R.id.page_layout);
    // Without the extra the count defaults to 0, which still selects the plural resources.
    int intExtra = getIntent().getIntExtra("file_size", 0);
    String stringExtra = getIntent().getStringExtra("from_where");
    // The "from_where" extra is required: if it is missing, getClass() on null throws
    // NullPointerException and onCreate stops here.
    stringExtra.getClass();
    // Starts at a value that no case sets, so an unknown "from_where" string matches none of the
    // branches below and only the click handlers are set up.
    char c = 65535;
    switch (stringExtra) {
      case "from_sender":
        c = 0;
        break;
      case "from_receiver":
        c = 1;
        break;
      case "from_sender_page":
        c = 2;
        break;
    }
    if (c == 0) {
      this.shareLayout.setVisibility(View.VISIBLE);
      this.pageLayout.setVisibility(View.GONE);
      textView.setText(getResources().getQuantityString(R.plurals.prompt_sender_count, intExtra, Integer.valueOf(intExtra), getString(R.string.prompt_sent_files), getString(R.string.prompt_sent_label)));
    } else if (c == 1) {
      this.shareLayout.setVisibility(View.VISIBLE);
      this.pageLayout.setVisibility(View.GONE);
      String singularLabel = getString(R.string.prompt_file_one);
      String pluralLabel = getString(R.string.prompt_file_other);
      // The label is chosen by the count: 1 gives the singular label, while 0 or 3 give the plural
      // one.
      textView.setText(getResources().getQuantityString(R.plurals.prompt_receiver_count, intExtra, Integer.valueOf(intExtra), intExtra != 1 ? pluralLabel : singularLabel));
    } else if (c == 2) {
      this.shareLayout.setVisibility(View.GONE);
      this.pageLayout.setVisibility(View.VISIBLE);
      // Plain concatenation with no plural handling, e.g. 4 gives "4 " followed by the page label.
      textView.setText(intExtra + " " + getString(R.string.prompt_page_label));
    }
    ((RelativeLayout) findViewById(R.id.main_layout)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ReceiveSharePrompt.this.finish();
      }
    });
    ((RelativeLayout) findViewById(R.id.page_yes)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ReceiveSharePrompt receiveSharePrompt = ReceiveSharePrompt.this;
        receiveSharePrompt.finish();
        receiveSharePrompt.getClass();
        Intent intent = new Intent("custom-event-name");
        intent.putExtra("callSendFileProcess", true);
        System.out.println("Check share prompt ReceiveSharePrompt.listenerEvent" + true);
        receiveSharePrompt.sendBroadcast(intent);
      }
    });
    this.shareLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        ReceiveSharePrompt.this.finish();
      }
    });
  }
}

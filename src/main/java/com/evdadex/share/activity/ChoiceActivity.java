/*
 * Shows a bottom-sheet layout with two buttons and finishes the activity when either is tapped.
 * The pick-photo button finishes without setting a result here, while the take-photo button first
 * sets RESULT_OK, so the caller tells the two apart only by the result code.
 */
package com.evdadex.share.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evdadex.share.R;

public final class ChoiceActivity extends BaseShareActivity {
    public ChoiceActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_bottom_dialog);
        RelativeLayout rl_dialog = findViewById(R.id.rl_dialog);
        LinearLayout ll_popup = findViewById(R.id.ll_popup);
        RelativeLayout pickPhotoBtn = findViewById(R.id.pickPhotoBtn);
        RelativeLayout takePhotoBtn = findViewById(R.id.takePhotoBtn);
        pickPhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // RESULT_OK is the only signal the caller gets that this button, rather than the
                // other, was pressed.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
}

/*
 * Shows the guide pages in the ViewFlipper of the guide layout and leaves for the main cs4android
 * screen when the button is pressed.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

import cn.com.elrotor.cs4android.R;
import cn.com.elrotor.cs4android.cs4android;

/**
 * First-run guide: a tap turns the page; the button opens the main screen.
 */
public class GuideActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        final ViewFlipper flipper = (ViewFlipper) findViewById(R.id.flipper);
        flipper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // showNext wraps from the last page back to the first.
                flipper.showNext();
            }
        });
        findViewById(R.id.btn_guide).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, cs4android.class));
                // finish removes the guide from the back stack, so pressing Back on the main
                // screen does not return to it.
                finish();
            }
        });
    }
}

/*
 * Shows the disclaimers layout as a plain activity; its header close button is made visible and
 * finishes the activity, returning to whatever launched it.
 */
package com.rensara.sdk.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class DisclaimersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("eg_user_disclaimers",
                "layout", getPackageName()));

        initView();
    }

    private void initView() {
        ImageButton closeIb = (ImageButton) findViewById(
                getResources().getIdentifier("eg_header_close",
                "id", getPackageName()));
        // Forced visible here, whatever visibility the layout sets.
        closeIb.setVisibility(View.VISIBLE);
        closeIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}

/*
 * Sets up a static screen. It registers itself as the active activity, then configures the toolbar
 * views found in its layout before handing the toolbar to the support action bar.
 */
package activities;

import CustomControls.CustomTextView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.R;

/**
 * Toolbar screen with a back arrow and no basket; its only content comes from the
 * activity_about_us layout.
 */
public class AboutUsActivity extends ActivityEnhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setActiveActivity(this);

        Toolbar appToolbar = findViewById(R.id.toolbar);
        CustomTextView txtToolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        txtToolbarTitle.setText("درباره ما");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        // The back arrow only finishes this activity, returning to whatever started it.
        backActivity.setOnClickListener(v -> finish());

        setSupportActionBar(appToolbar);
    }
}

/*
 * Shows a static support screen: it loads the support layout, registers itself as the active
 * activity, sets a fixed toolbar title, hides the basket icon and shows a back arrow that closes
 * the screen.
 */
package activities;

import CustomControls.CustomTextView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

public class SupportActivity extends ActivityEnhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setActiveActivity(this);

        Toolbar appToolbar = findViewById(R.id.toolbar);
        CustomTextView txtToolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        // The basket listener is attached even though the icon is hidden a few lines later, so it
        // only fires if something makes the basket visible again.
        basket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                App.startActivity(BasketActivity.class);
            }
        });
        txtToolbarTitle.setText("پشتیبان");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        backActivity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The toolbar becomes the action bar only after its child views have been configured.
        setSupportActionBar(appToolbar);
    }
}

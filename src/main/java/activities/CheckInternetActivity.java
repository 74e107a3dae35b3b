/*
 * Shows a no-connection screen whose retry button resets App.openActivityInternet and closes the
 * screen.
 */
package activities;

import CustomControls.CustomButton;

import android.os.Bundle;
import android.view.View;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

public class CheckInternetActivity extends ActivityEnhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_internet);
        setActiveActivity(CheckInternetActivity.this);

        CustomButton btnTryConnection = findViewById(R.id.btnTryConnection);

        App.log("aaaaaaaaaaaaaaaaaaaaaaaaaa");

        btnTryConnection.setOnClickListener(v -> {
            // The flag is reset before finish(), so it is already false when the screen underneath
            // resumes.
            App.openActivityInternet = false;
            CheckInternetActivity.this.finish();

        });
    }
}

/*
 * Opens the URL passed in the "str" extra in whatever external app handles ACTION_VIEW, then sends
 * the user on to MainActivity when they come back. The back flag links the lifecycle callbacks:
 * the first onResume after onCreate sees false, and launching the external app pauses this
 * activity and sets the flag. The next onResume then starts MainActivity.
 */
package activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

public class TransportBankActivity extends ActivityEnhanced {
    private boolean back = false;

    @Override
    protected void onPause() {
        super.onPause();
        back = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (back) {
            App.startActivity(MainActivity.class, "TransportBankActivity", true);
        }
    }

    WebView web;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport_bank);
        setActiveActivity(this);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            url = null;
        } else {
            url = extras.getString("str");
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

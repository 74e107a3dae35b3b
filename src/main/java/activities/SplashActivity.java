/*
 * Shows the splash layout for 3000 ms, then opens LoginActivity if no token is stored, otherwise
 * CategoryActivity. The token is read once, before the delay starts.
 */
package activities;

import android.os.Bundle;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

public class SplashActivity extends ActivityEnhanced {
    /** Opens the next screen; removed when this screen goes first, so it never runs twice. */
    private Runnable openNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setActiveActivity(this);

        //get the token
        final String token = App.preferences.getString("token","");
        App.HANDLER.postDelayed(openNext = new Runnable() {
            @Override
            public void run() {
                if (token.equals(""))
                    App.startActivity(LoginActivity.class, null, true);
                else
                    App.startActivity(CategoryActivity.class, null, true);
            }
        }, 3000);

    }

    @Override
    protected void onDestroy() {
        App.HANDLER.removeCallbacks(openNext);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only shows the loading text, so the user cannot leave while the splash waits.
        App.toast(getString(R.string.loading));
    }

}

package ir.sysalio.charity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity that registers each created screen in App.ACTIVITY, the activity App's static
 * navigation helpers launch from.
 */
public class ActivityEnhanced extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The most recently created activity wins, even if an older one is resumed later.
        App.ACTIVITY = this;

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        Runtime.getRuntime().gc();

    }

    public ActivityEnhanced getActiveActivity() {
        return App.LACTIVITY;
    }

    public void setActiveActivity(ActivityEnhanced _activity) {
        App.LACTIVITY = _activity;
    }

}

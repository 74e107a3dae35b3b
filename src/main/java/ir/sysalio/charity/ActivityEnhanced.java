package ir.sysalio.charity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity that registers each created or resumed screen in App.ACTIVITY, the activity App's
 * static navigation helpers launch from.
 */
public class ActivityEnhanced extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        App.ACTIVITY = this;

    }

    @Override
    protected void onResume() {

        super.onResume();

        // An older screen shown again, after a newer one finished, takes both places back.
        App.ACTIVITY = this;
        setActiveActivity(this);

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

/*
 * Each constructor lets MaterialButton read its attributes and style first and then calls init, so
 * App.FONT_NORMAL replaces any font those set, whether the button is built in code or inflated.
 */
package CustomControls;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import ir.sysalio.charity.App;

/**
 * Material button with App.FONT_NORMAL, whichever constructor creates it.
 */
public class CustomButton extends MaterialButton {

    public CustomButton(Context context) {
        super(context);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(App.FONT_NORMAL);
    }

}

/*
 * A Material button that sets App.FONT_BOLD with bold style in each constructor. The font field is
 * read at construction time, so later changes to it do not reach buttons that already exist.
 */
package CustomControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

import ir.sysalio.charity.App;

public class CustomButtonBold extends MaterialButton {

    public CustomButtonBold(Context context) {
        super(context);
        init();
    }

    public CustomButtonBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomButtonBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(App.FONT_BOLD, Typeface.BOLD);
    }

}

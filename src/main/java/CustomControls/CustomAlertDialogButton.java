/*
 * A button for alert dialogs that, from each of its three constructors, replaces its typeface with
 * the shared normal font in App.FONT_NORMAL, so instances built from XML and from code look alike.
 */
package CustomControls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import ir.sysalio.charity.App;

public class CustomAlertDialogButton extends AppCompatButton {

    public CustomAlertDialogButton(Context context) {
        super(context);
        init();
    }

    public CustomAlertDialogButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAlertDialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.setTypeface(App.FONT_NORMAL);
    }

}

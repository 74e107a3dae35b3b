/*
 * A text view that swaps in the app's own fonts after the base constructor has applied any XML
 * attributes. A typeface whose style is exactly bold is replaced by App.FONT_BOLD, and anything
 * else by App.FONT_NORMAL.
 */
package CustomControls;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ir.sysalio.charity.App;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
        // The style must equal BOLD exactly, so a bold-italic view, whose style value differs,
        // falls through to the normal font.
        if (this.getTypeface().getStyle() == Typeface.BOLD) {
            this.setTypeface(App.FONT_BOLD);
        } else {
            init();
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.getTypeface().getStyle() == Typeface.BOLD) {
            this.setTypeface(App.FONT_BOLD);
        } else {
            init();
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (this.getTypeface().getStyle() == Typeface.BOLD) {
            this.setTypeface(App.FONT_BOLD);
        } else {
            init();
        }
    }

    private void init() {
        this.setTypeface(App.FONT_NORMAL);
    }
}

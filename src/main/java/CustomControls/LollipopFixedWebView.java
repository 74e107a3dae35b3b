/*
 * A WebView whose constructors all pass the base class a context derived through getFixedContext
 * instead of the caller's own context.
 */
package CustomControls;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopFixedWebView extends WebView {

    public LollipopFixedWebView(Context context) {
        super(getFixedContext(context)); }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs); }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr); }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes); }

    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(getFixedContext(context), attrs, defStyleAttr, privateBrowsing); }

    /**
     * Each call builds a separate context from the given one via createConfigurationContext with a
     * freshly made Configuration, and the WebView is constructed with that context.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration()); }

}

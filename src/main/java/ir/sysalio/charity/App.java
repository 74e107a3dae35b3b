/*
 * Holds process-wide state and the static helpers that screens call, all reached through App's
 * static fields. onCreate fills those fields (context, writable database, fonts, preferences,
 * server URLs, request queue), so every helper relies on it having run first. Navigation helpers
 * launch from ACTIVITY, which ActivityEnhanced sets on each create and resume. The two GET calls
 * send the stored token as a bearer header and send failures through checkStatusCode. That method
 * picks an alertMessage, and the connection case may then open the connectivity screen through
 * checkInterNet.
 */
package ir.sysalio.charity;

import CustomControls.CustomEditText;
import CustomControls.CustomTextViewBold;
import CustomControls.CustomTypefaceSpan;

import Database.DB;

import activities.CheckInternetActivity;
import activities.LoginActivity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    /**
     * Not read anywhere in this class.
     */
    public static final String TopicTitle = "Public";
    /**
     * Message codes accepted by alertMessage; each value selects one toast in its switch.
     */
    public static final int SERVER_CONNECTION = 1;
    public static final int ADD_TO_BASKET = 2;
    public static final int BASKET_IS_NULL = 3;
    public static final int BASKET_DELETED = 4;
    public static final int TRANSPORT_BANK = 5;
    public static final int SUCCESS_BUY = 6;
    public static final int UNDER_CONSTRUCTION = 7;
    public static final int USER_INACTIVE = 8;
    public static final int PRODUCT_REMOVE_SERVER_SIDE = 9;
    public static final int INFORMATION_ACCOUNT_NOT_FOUND = 10;
    public static final int CONFIRMED_USER_ORDER = 11;
    public static final int COUNT_PRODUCT_NOT = 12;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * loads App; backPressed uses it for its reset timer.
     */
    public static final Handler HANDLER = new Handler();
    public static WifiManager WIFI;
    public static LayoutInflater INFLATER;
    public static Context CONTEXT;
    public static AppCompatActivity ACTIVITY;
    /**
     * The screen last resumed, kept apart from ACTIVITY and read through
     * ActivityEnhanced.getActiveActivity.
     */
    public static ActivityEnhanced LACTIVITY;
    public static String SERVER_URL;
    public static String APP_URL;
    public static Typeface FONT_BOLD;
    public static Typeface FONT_NORMAL;
    public static boolean openActivityInternet = false;
    public static boolean STATUS_SERVER_RESULT = true;
    public static SQLiteDatabase DB;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    /** The one request queue of the process; every screen adds its requests here. */
    public static RequestQueue QUEUE;
    private static InputMethodManager IMM;
    /**
     * Double-press flag for backPressed: true only during the two seconds after a first press.
     */
    private static boolean EXIT = false;
    /**
     * Indexed by digit value, so the entry at index 7 replaces the character '7' in
     * farsiNumberConvert.
     */
    private static String[] faNumbers = new String[]{"۰", "۱", "۲", "۳", "۴", "۵", "۶", "۷", "۸", "۹"};

    @Override
    public void onCreate() {

        super.onCreate();

        // Set first because toast and the request queue below both use it.
        CONTEXT = this.getApplicationContext();

        // Opened once at startup and shared by the whole process through the static DB field.
        DB = new DB().getWritableDatabase();

        INFLATER = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AssetManager am = getAssets();
        FONT_BOLD = Typeface.createFromAsset(am, "font/IRANSans_Bold.ttf");
        FONT_NORMAL = Typeface.createFromAsset(am, "font/iransans.ttf");

        preferences = getSharedPreferences("user", MODE_PRIVATE);

        // One shared editor is kept so later helpers can write with App.editor.put...().apply().
        editor = preferences.edit();
        editor.apply();

        SERVER_URL = "https://shop.example/api/v1/";

        APP_URL = "https://shop.example/uploads/shop-";

        IMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        WIFI = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Must come after CONTEXT is assigned, because the queue is built from it.
        QUEUE = Volley.newRequestQueue(CONTEXT);

    }

    public static void startActivity(Class _activity) {
        startActivity(_activity, null, false);
    }

    /**
     * ACTIVITY must already be set by an ActivityEnhanced screen, or the Intent and the final
     * launch have no activity to start from.
     */
    public static void startActivity(Class _activity, String _msg, boolean _clear) {

        Intent it = new Intent(ACTIVITY, _activity);
        //noinspection WrongConstant
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (_msg != null)
            it.putExtra("str", _msg);

        // With _clear, CLEAR_TASK empties the task before the new screen starts, so Back cannot
        // return to older screens. The current screen is finished too, and its reference still
        // serves to launch the next one.
        if (_clear) {
            //noinspection WrongConstant
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ACTIVITY.finish();

        }

        ACTIVITY.startActivity(it);

    }

    /**
     * Puts a String array under the same "str" key as the single-string overload, so the receiving
     * screen must read that key with the array getter.
     */
    public static void startActivity(Class _activity, String[] _msg) {

        Intent it = new Intent(ACTIVITY, _activity);
        //noinspection WrongConstant
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (_msg != null)
            it.putExtra("str", _msg);

        ACTIVITY.startActivity(it);

    }

    public static void toast(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    /**
     * Inflates a custom layout and centres it; INFLATER and CONTEXT come from onCreate, so this
     * cannot run before the Application starts.
     */
    public static void toast(String txt, int length) {

        View layout = INFLATER.inflate(R.layout.toast, null);
        ((CustomTextViewBold) layout.findViewById(R.id.txtMessage)).setText(txt);

        Toast t = new Toast(CONTEXT);
        t.setDuration(length);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setView(layout);
        t.show();

    }

    public static void log(String msg) {
        Log.i("LOG", msg);
    }

    /**
     * A 401 clears the token and sends the user to login; any other failure shows the generic
     * connection message.
     */
    public static void checkStatusCode(VolleyError err) {

        if (err.networkResponse != null) {
            if (err.networkResponse.statusCode == 401) {

                App.editor.remove("token").apply();

                alertMessage(INFORMATION_ACCOUNT_NOT_FOUND);
                // Clears the whole task so the user cannot go Back into screens that needed the
                // removed token.
                startActivity(LoginActivity.class, null, true);
                return;

            }
        }

        alertMessage(SERVER_CONNECTION);

    }

    /**
     * The empty value callback ignores typed values; the listener only formats input, and its
     * placeholder becomes the field's hint.
     */
    public static void myMask(CustomEditText edt, String mask) {

        MaskedTextChangedListener listener = MaskedTextChangedListener.Companion.installOn(edt, mask, new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean b, String s, String s1) {

            }
        });

        //noinspection deprecation
        edt.setHint(listener.placeholder());

    }

    /**
     * Draws an opaque rounded rectangle with a corner radius of 1.5 px on a transparent canvas.
     * SRC_IN then keeps the source pixels only where that shape was drawn. Only the colour's full
     * alpha matters here, not its RGB value.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 1.5f;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;

    }

    public static void hideKeyboard(TextInputLayout _view) {
        // Needs a view that is attached to a window, since its window token identifies the
        // keyboard to close.
        IMM.hideSoftInputFromWindow(_view.getWindowToken(), 0);
    }

    /**
     * Restyles submenu items as well as top-level items, because the outer loop visits only direct
     * children.
     */
    public static void fontDrawerMenu(NavigationView navigationView) {
        Menu m = navigationView.getMenu();
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            //for applying a font to subMenu ...
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyFontToMenuItem(subMenuItem);
                }
            }

            applyFontToMenuItem(mi);
        }
    }

    /**
     * Wraps the whole title in one span using FONT_NORMAL, so the font covers every character of
     * the title.
     */
    private static void applyFontToMenuItem(MenuItem mi) {
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        CustomTypefaceSpan span = new CustomTypefaceSpan("", FONT_NORMAL);
        mNewTitle.setSpan(span, 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(mNewTitle);
    }

    public static void checkInterNet() {

        // The flag is set before the test, so while it stays true, later calls skip the check even
        // if the device is still offline.
        if (!App.openActivityInternet) {

            App.openActivityInternet = true;
            if (!App.WIFI.isWifiEnabled()) {
                ConnectivityManager cm = (ConnectivityManager) App.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only consulted when Wi-Fi is switched off; an enabled but unconnected Wi-Fi
                // counts as online.
                // A device without a mobile radio has no mobile network info, and is offline too.
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobile == null || !mobile.isConnected()) {
                    App.startActivity(CheckInternetActivity.class);
                }
            }

        }

    }

    /**
     * Codes without a case show nothing. Only SERVER_CONNECTION goes on to run the connectivity
     * check after its toast.
     */
    public static void alertMessage(int alertMSG) {
        switch (alertMSG) {
            case SERVER_CONNECTION:
                App.toast("خطا در دریافت اطلاعات" + "\n" + "لطفا اینترنت خود را بررسی کنید.");
                checkInterNet();
                break;
            case ADD_TO_BASKET:
                App.toast("به سبد شما افزود شد.");
                break;
            case BASKET_IS_NULL:
                App.toast("سبد شما خالی است.");
                break;
            case BASKET_DELETED:
                App.toast("از سبد شما حذف شد.");
                break;
            case TRANSPORT_BANK:
                App.toast("در حال انتقال به بانک");
                break;
            case SUCCESS_BUY:
                App.toast("خرید با موفقیت ثبت شد.");
                break;
            case UNDER_CONSTRUCTION:
                App.toast("در حال ساخت");
                break;
            case USER_INACTIVE:
                App.toast("حساب کاربری شما غیر فعال است نمی توانید سفارشی ثبت کنید.");
                break;
            case PRODUCT_REMOVE_SERVER_SIDE:
                App.toast("محصولی که در سبد شما بود قبلا توسط مدیریت حذف شده بود.");
                break;
            case INFORMATION_ACCOUNT_NOT_FOUND:
                App.toast("اطلاعات حساب کاربری شما یافت نشد لطفا دوباره وارد شوید.");
                break;
            case CONFIRMED_USER_ORDER:
                App.toast("با موفقیت سفارش تحویل داده شد.");
                break;
            case COUNT_PRODUCT_NOT:
                App.toast("موجودی محصول کافی نیست.");
        }
    }

    /**
     * The first press sets EXIT and shows the confirm toast, and a second press within 2000 ms
     * ends the process. Otherwise the posted runnable clears the flag and the next press starts
     * over.
     */
    public static void backPressed() {

        if (EXIT)
            System.exit(0);
        else {
            EXIT = true;
            toast(CONTEXT.getString(R.string.confirm_exit));
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EXIT = false;
                }
            }, 2000);
        }

    }

    /**
     * With _format, the input must parse as a number or parseDouble throws. "#,###" drops any
     * fraction by rounding, so "1234567.6" becomes "1,234,568". Each ASCII digit is then swapped
     * for its faNumbers entry, and each ',' or '٫' becomes '،'.
     */
    public static String farsiNumberConvert(String str, boolean _format) {

        // An empty string returns at once, before parseDouble would throw on it.
        if (str.length() == 0) return "";

        if (_format) {

            double number = Double.parseDouble(str);

            DecimalFormat formatter = new DecimalFormat("#,###");
            str = formatter.format(number);

        }

        String outString = "";
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if ('0' <= ch && ch <= '9') {
                int k = Integer.parseInt(String.valueOf(ch));
                outString += faNumbers[k];
            } else if (ch == '٫' || ch == ',') {
                outString += '،';
            } else {
                outString += ch;
            }
        }
        return outString;
    }

    public static String farsiNumberConvert(String str) {
        return farsiNumberConvert(str, true);
    }

    /**
     * Copies the profile from the "me" endpoint into preferences one key at a time. A missing key
     * throws JSONException, which stops the copying; keys already written stay saved.
     */
    public static void getMe() {

        String url = App.SERVER_URL + "me";

        RequestQueue queue = QUEUE;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {

                        JSONObject data = response.getJSONObject("data");

                        App.editor.putString("name", data.getString("name")).apply();
                        App.editor.putString("email", data.getString("email")).apply();
                        App.editor.putString("mobile", data.getString("mobile")).apply();
                        App.editor.putString("address", data.getString("address")).apply();
                        App.editor.putString("postcode", data.getString("postcode")).apply();
                        App.editor.putString("address_id", data.getString("address_id")).apply();
                        App.editor.putString("work_place_id", data.getString("work_place_id")).apply();

                        App.editor.putString("status", data.getString("status")).apply();

                        // A status of "0" logs the user out the same way as a 401: token removed,
                        // message shown, task cleared to login.
                        if (data.getString("status").equalsIgnoreCase("0")) {
                            App.editor.remove("token").apply();
                            alertMessage(USER_INACTIVE);
                            startActivity(LoginActivity.class, null, true);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkStatusCode(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // If no token is saved, the header is sent as just "Bearer ".
                params.put("Authorization", "Bearer " + preferences.getString("token", ""));
                return params;
            }

        };

        // Allows a 10-second first attempt and one retry; with a multiplier of 1, Volley grows the
        // retry timeout to 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

        queue.add(request);

    }

    /**
     * Fetches the saved addresses with the same header and retry rules as getMe; the only use of
     * the result is logging each address name.
     */
    public static void getAddress() {

        String url = App.SERVER_URL + "addresses";

        RequestQueue queue = QUEUE;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONArray data = response.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        App.log("" + obj.getString("name"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                checkStatusCode(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + preferences.getString("token", ""));
                return params;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));

        queue.add(request);

    }

}

/*
 * Shows the home screen: a two-column, right-to-left grid of menu categories loaded from the
 * server, a navigation drawer that opens from the end edge, and a basket button. onCreate wires
 * the views, builds one shared Gson and takes the app's Volley queue. It then asks the server for
 * a confirmed order awaiting a receipt answer and, only when not recorded as done, subscribes to a
 * messaging topic and posts the push token. Category loading is gated by the global
 * App.STATUS_SERVER_RESULT flag: starting a fetch clears it so no second load starts while one is
 * in flight, and the reply or the error sets it again so the next resume or pull reloads. Every
 * request sends the stored token as a Bearer Authorization header.
 */
package activities;

import Adapters.MenuAdapter;

import CustomControls.CustomAlertDialogButton;
import CustomControls.CustomTextView;
import CustomControls.CustomTextViewBold;

import Helper.AppUtils;
import Helper.GridSpacingItemDecoration;

import Structures.Categories;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the drawer's item listener itself, so drawer clicks arrive in
 * onNavigationItemSelected.
 */
public class CategoryActivity extends ActivityEnhanced implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RecyclerView recyclerView;
    /**
     * Created once in onCreate and reused by each fetchData call to turn the menu array into
     * Categories objects.
     */
    private Gson gson;
    /**
     * The app's one queue, taken in onCreate; fetchData, showConfirmedUser, confirmedUser and
     * getConfigData add to it.
     */
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtId;
    /**
     * Progress layout, hidden as soon as a menu response arrives.
     */
    private LinearLayout lyProRunning;
    /**
     * Order id written by showConfirmedUser's success handler and read when the dialog's yes
     * button is pressed, so it holds the last order the server reported.
     */
    private static String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setActiveActivity(CategoryActivity.this);

        // Set to true before the first onResume so its guarded fetch runs once on a fresh start.
        App.STATUS_SERVER_RESULT = true;
        App.checkInterNet();

        App.log("status" + App.preferences.getString("status", ""));
        App.log("address_id" + App.preferences.getString("address_id", ""));

        // With a msg_from_browser extra equal to TransportBankActivity the order list is opened
        // straight away; any other value is ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().hasExtra("msg_from_browser")) {
                String msgFromBrowser = bundle.getString("msg_from_browser");
                if (msgFromBrowser.equals("TransportBankActivity"))
                    App.startActivity(OrderActivity.class);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView tv = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);

        basket.setOnClickListener(v -> App.startActivity(BasketActivity.class));

        tv.setText("خانه");

        // The menu icon fills the navigation slot; onSupportNavigateUp turns a tap on it into
        // opening the drawer.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        App.fontDrawerMenu(navigationView);

        // The header shows the saved name and email, or empty text when they are not stored.
        View headerView = navigationView.getHeaderView(0);
        CustomTextView tvHeaderTitle = headerView.findViewById(R.id.txtUserName);
        CustomTextView tvHeaderDesc = headerView.findViewById(R.id.txtUserEmail);
        tvHeaderTitle.setText(App.preferences.getString("name", ""));
        tvHeaderDesc.setText(App.preferences.getString("email", ""));

        txtId = findViewById(R.id.txtId);
        lyProRunning = findViewById(R.id.lyProRunning);

        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;

        // Runs the confirmed-order check right away; its dialog only appears if the server returns
        // a non-null order.
        showConfirmedUser();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts a fetch only when the flag allows one; otherwise the spinner is
                // stopped at once, since no response would be coming to stop it.
                if (App.STATUS_SERVER_RESULT) {
                    fetchData();
                    App.STATUS_SERVER_RESULT = false;
                } else
                    swipeRefreshLayout.setRefreshing(false);
            }
        });

        // The topicSaved key is written only on a successful subscription, so later launches skip
        // this; after a failure it stays absent and the next onCreate tries again.
        if (!App.preferences.contains("topicSaved"))
            FirebaseMessaging.getInstance().subscribeToTopic(App.TopicTitle).addOnCompleteListener(task -> {
                if (task.isSuccessful()) App.editor.putInt("topicSaved", 0);
            }).addOnFailureListener(Throwable::printStackTrace);

        // Posts the push token only when one is stored and fbSaved, written by getConfigData's
        // success handler, is still missing.
        if (!App.preferences.contains("fbSaved") && App.preferences.contains("fbToken")) {
            try {
                getConfigData(App.preferences.getString("fbToken", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getMe();

        // Example: true after onCreate, so the first resume fetches and clears it; a resume while
        // that load is in flight skips the fetch, and its reply or error sets it back to true.
        if (App.STATUS_SERVER_RESULT) {
            fetchData();
            App.STATUS_SERVER_RESULT = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled by App.backPressed instead of the default finish.
        App.backPressed();
    }

    /**
     * Most drawer items open another screen, then fall through to mark the item checked and close
     * the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_about_us:
                App.startActivity(AboutUsActivity.class);
                break;
            case R.id.nav_support:
                App.startActivity(SupportActivity.class);
                break;
            case R.id.nav_list_orders:
                App.startActivity(OrderActivity.class);
                break;
            case R.id.nav_edit_information:
                App.startActivity(UserChangeInformationActivity.class);
                // Returns false without closing the drawer, so this item is not shown as selected.
                return false;
            case R.id.nav_home:
                // Home only closes the drawer and returns false, leaving the checked item
                // unchanged.
                drawerLayout.closeDrawer(GravityCompat.END);
                return false;
            case R.id.nav_exit:
                // Exit wipes every stored preference, token included, before the login screen
                // opens.
                App.preferences.edit().clear().apply();
                App.startActivity(LoginActivity.class);
                break;
        }

        menuItem.setChecked(true);
        // The drawer is attached to the end edge, so END is used here and in onSupportNavigateUp.
        drawerLayout.closeDrawer(GravityCompat.END);

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        drawerLayout.openDrawer(GravityCompat.END);
        return true;
    }

    /**
     * GETs the menus endpoint; the body is read as {"data":{"data":[...]}} and the inner array
     * becomes a new adapter on the grid.
     */
    private void fetchData() {
        String URL = App.SERVER_URL + "menus";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                lyProRunning.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // The array is turned back into a string so Gson can map it to Categories[].
                    String dataString = jsonObject.getJSONArray("data").toString();

                    Categories[] menus = gson.fromJson(dataString, Categories[].class);

                    // Arrays.asList gives a fixed-size list backed by the parsed array.
                    List<Categories> listOfMenus = Arrays.asList(menus);

                    MenuAdapter menuAdapter = new MenuAdapter(listOfMenus);
                    recyclerView.setAdapter(menuAdapter);
                    // Two columns, with isLayoutRTL forced to true so items fill from the right.
                    recyclerView.setLayoutManager(new GridLayoutManager(App.CONTEXT, 2) {
                        @Override
                        protected boolean isLayoutRTL() {
                            return true;
                        }
                    });
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // 8 dp of spacing, converted to pixels for the current screen density; added
                    // once, since a reload keeps the list and its decorations.
                    if (recyclerView.getItemDecorationCount() == 0)
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) AppUtils.convertDpToPx(CategoryActivity.this, 8)));
                    menuAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                swipeRefreshLayout.setRefreshing(false);
                // The load is over, so the next resume or pull loads again.
                App.STATUS_SERVER_RESULT = true;
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        lyProRunning.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        App.checkStatusCode(error);

                        // Re-enables fetching so the next resume or pull tries again.
                        App.STATUS_SERVER_RESULT = true;
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return header;
            }
        };
        // 10-second timeout with Volley's default retry count and backoff multiplier; every
        // request in this class uses the same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Builds a yes/no dialog first, then asks order/confirmed for an order; the dialog is filled
     * and shown only from the success handler.
     */
    private void showConfirmedUser() {

        final AlertDialog alertDialog = new AlertDialog.Builder(App.ACTIVITY).create();
        View dialogView = App.INFLATER.inflate(R.layout.alert_dialog, null);
        alertDialog.setView(dialogView);
        // Not cancelable, so only the two buttons can close it.
        alertDialog.setCancelable(false);
        // Transparent window background so only the inflated layout's own drawing is visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        CustomTextViewBold txtAlertDialogTitle = dialogView.findViewById(R.id.txtAlertDialogTitle);
        CustomTextView txtAlertDialogContent = dialogView.findViewById(R.id.txtAlertDialogContent);
        CustomAlertDialogButton btnAlertDialogOk = dialogView.findViewById(R.id.btnAlertDialogOk);
        CustomAlertDialogButton btnAlertDialogNo = dialogView.findViewById(R.id.btnAlertDialogNo);
        btnAlertDialogNo.setVisibility(View.VISIBLE);

        btnAlertDialogOk.setText("بله");
        btnAlertDialogOk.setOnClickListener(v -> {

            // Sends confirmation for ID, the id saved by the response below, and closes the dialog
            // without waiting for the result.
            confirmedUser(ID);

            alertDialog.dismiss();
        });

        btnAlertDialogNo.setOnClickListener(v -> alertDialog.dismiss());

        String URL = App.SERVER_URL + "order/confirmed";

        // Token is read once here and captured by getHeaders below.
        String Authorization = App.preferences.getString("token", "");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String dataString = response.getString("data");

                    // A JSON null in data comes back from getString as the text null, meaning no
                    // order, so nothing is shown.
                    if (!dataString.equals("null")) {

                        // data is parsed again from its string form to read id, tracking_code and
                        // total.
                        JSONObject data = new JSONObject(dataString);

                        ID = data.getString("id");
                        String tracking_code = data.getString("tracking_code");
                        String total = data.getString("total");

                        // The tracking code is passed to App.farsiNumberConvert with a false
                        // argument, the total with the one-argument form.
                        String msg = "آیا محصول خریداری شده رسید ؟\n" +
                                "کد خرید: " + App.farsiNumberConvert(tracking_code, false) + "\n";

                        msg += "قیمت کل: " + App.farsiNumberConvert(total) + "\n";

                        txtAlertDialogTitle.setText("تایید خرید");
                        txtAlertDialogContent.setText(msg);
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                App.checkStatusCode(error);
                // Besides App.checkStatusCode, SERVER_CONNECTION is shown on any error.
                App.alertMessage(App.SERVER_CONNECTION);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + Authorization);
                return header;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    private void showConfirmedOrders() {

    }

    /**
     * Reports receipt of orderId by GETting order/confirmed/<orderId>; for orderId 42 the URL is
     * SERVER_URL + "order/confirmed/42". A data value of the text true shows CONFIRMED_USER_ORDER.
     */
    private void confirmedUser(String orderId) {

        String Authorization = App.preferences.getString("token", "");

        String URL = App.SERVER_URL + "order/confirmed/" + orderId;

        HashMap<String, String> json = new HashMap<>();

        // An empty JSON object built from the empty map is passed as the request body.
        JSONObject jsonObject = new JSONObject(json);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String data = response.getString("data");

                    if (data.equals("true"))
                        App.alertMessage(App.CONFIRMED_USER_ORDER);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response SERVER_CONNECTION is shown; a server error body is only
                // parsed and logged.
                if (error.networkResponse == null)
                    App.alertMessage(App.SERVER_CONNECTION);
                else {
                    String body;
                    try {
                        // The error body bytes are decoded as UTF-8 before JSON parsing.
                        body = new String(error.networkResponse.data, "utf-8");

                        JSONObject obj = new JSONObject(body);
                        App.log(obj.toString());

                    }catch (UnsupportedEncodingException e){
                        App.log("bbbb123");
                    } catch (JSONException e) {
                        App.log("aaaa");
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + Authorization);
                return header;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * POSTs the push token together with fixed android_version and app_version values to
     * config-description; JSONException can only come from the put calls.
     */
    private void getConfigData(String firebase_token) throws JSONException {

        String URL = App.SERVER_URL + "config-description";

        RequestQueue requestQueue = App.QUEUE;

        JSONObject jsonBody = new JSONObject();

        jsonBody.put("fire_base_token", firebase_token);
        jsonBody.put("android_version", "2.0.0");
        jsonBody.put("app_version", "1.0");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // only marks the token as saved when the response carries a "data" object
                    response.getJSONObject("data");

                    // Recording fbSaved makes later onCreate calls skip this request.
                    App.editor.putInt("fbSaved", 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                App.log("" + error);
                App.checkStatusCode(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return header;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}

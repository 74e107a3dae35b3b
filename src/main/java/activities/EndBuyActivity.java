/*
 * Shows the checkout screen for the stored basket. onCreate reads the basket JSON, token, saved
 * address, postcode and a status value from App.preferences, then fetchData asks the server for
 * the basket's products and shows their total. The buy button calls sendOrderBuy, which posts the
 * order with either the saved or a newly typed address. On success the basket is removed from
 * preferences, and the flow either ends at OrderActivity or goes on to getBankUrl for a payment
 * link. All three requests go through the shared App.QUEUE with a bearer token header.
 */
package activities;

import CustomControls.CustomButton;
import CustomControls.CustomEditText;
import CustomControls.CustomTextView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the views, the preference values and the address flag as fields because the click handler
 * and the request callbacks read them long after onCreate has finished.
 */
public class EndBuyActivity extends ActivityEnhanced {


    private AppCompatCheckBox ckhTakeSalary;
    private CustomTextView txtSumPayment;
    private CustomEditText edtPostcode, edtAddress;
    private CustomButton btnBuy;
    private TextInputLayout inpAddress, inpPostcode;
    /**
     * Authorization is the token sent as "Bearer <token>". Baskets is the raw basket JSON string,
     * read once in onCreate. address and postCode are the saved values, and postCode is already in
     * dashed form once onCreate ends.
     */
    private String Authorization, Baskets, address, postCode;
    private Gson gson;
    private RequestQueue requestQueue;
    /**
     * When true, sendOrderBuy sends the saved address and postcode; when false, it sends what is
     * typed into edtAddress and edtPostcode. It starts true to match the saved-address choice, and
     * only the rgAddress listener changes it.
     */
    private boolean FirstAddress = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_buy);
        setActiveActivity(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolbar_title = findViewById(R.id.toolbarTitle);
        ImageView icon = findViewById(R.id.basket);
        ImageView exitActivity = findViewById(R.id.backActivity);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startActivity(BasketActivity.class);
            }
        });
        toolbar_title.setText("ارسال سفارش");
        icon.setVisibility(View.GONE);
        exitActivity.setVisibility(View.VISIBLE);
        exitActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        RadioGroup rgAddress = findViewById(R.id.rgAddress);
        inpAddress = findViewById(R.id.inpAddress);
        inpPostcode = findViewById(R.id.inpPostcode);
        edtPostcode = findViewById(R.id.edtPostcode);
        edtAddress = findViewById(R.id.edtAddress);
        txtSumPayment = findViewById(R.id.txtSumPayment);
        ckhTakeSalary = findViewById(R.id.ckhTakeSalary);
        RadioButton rdbAfterAddress = findViewById(R.id.rdbAfterAddress);
        btnBuy = findViewById(R.id.btnBuy);
        // status is read once and drives three visibility rules below: "3" shows the salary
        // checkbox, "1" hides it, and "2" or "3" hide the address choice, so FirstAddress stays
        // true and the saved address is sent.
        String status = App.preferences.getString("status", "");
        if (status.equalsIgnoreCase("3"))
            ckhTakeSalary.setVisibility(View.VISIBLE);
        // The mask puts a dash after the first five digits; sendOrderBuy strips the dash again
        // before posting.
        App.myMask(edtPostcode, "[00000]-[00000]");
        // Switching the choice both flips FirstAddress and shows or hides the two input layouts,
        // so what the user sees always matches what will be sent.
        rgAddress.setOnCheckedChangeListener((radioGroup, i) -> {
            if (i == R.id.rdbAfterAddress) {
                FirstAddress = true;
                inpAddress.setVisibility(View.GONE);
                inpPostcode.setVisibility(View.GONE);
            } else if (i == R.id.rdbNewAddress) {
                FirstAddress = false;
                inpAddress.setVisibility(View.VISIBLE);
                inpPostcode.setVisibility(View.VISIBLE);
            }
        });
        if (status.equals("1"))
            ckhTakeSalary.setVisibility(View.GONE);
        App.preferences.getString("address", "");
        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;
        Baskets = App.preferences.getString("basket", "");
        address = App.preferences.getString("address", "");
        postCode = App.preferences.getString("postcode", "");
        // Puts the saved postcode into the masked form, for example 1234567890 becomes
        // 12345-67890. A string with no run of ten digits is left unchanged.
        String regex = "(\\d{5})(\\d{5})";
        String replacement = "$1-$2";
        postCode = postCode.replaceFirst(regex, replacement);
        rdbAfterAddress.setText("آدرس: " + address + " - کد پستی: " + postCode);
        // Starts the price lookup; the total label fills in only when the reply arrives.
        fetchData();
        Authorization = App.preferences.getString("token", "");
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrderBuy();
            }
        });

        if (status.equalsIgnoreCase("2") || status.equalsIgnoreCase("3")){
            rgAddress.setVisibility(View.GONE);
        }

    }


    /**
     * Builds and posts the order. The button stays unclickable until an error or a failed reply
     * comes back; on success the activity moves on instead.
     */
    private void sendOrderBuy() {
        // Clears field errors left by an earlier failed attempt before the new request is built.
        inpAddress.setError("");
        inpPostcode.setError("");
        // Blocking the button stops a second tap from posting another order while this one is
        // pending.
        btnBuy.setClickable(false);
        String url = App.SERVER_URL + "order";
        JSONObject params = new JSONObject();
        try {
            if (FirstAddress) {
                params.put("address", address);
                params.put("postcode", postCode.replace("-", ""));
            } else {
                params.put("address", edtAddress.getText().toString());
                params.put("postcode", edtPostcode.getText().toString().replace("-", ""));
            }
            JSONArray productsList = new JSONArray();
            // Baskets maps product id to either a count or an array of selected features. An empty
            // or invalid string throws here, and then no order is sent.
            JSONObject jObject = new JSONObject(Baskets);

            Iterator<String> iterator = jObject.keys();

            // Each basket entry becomes one object with id and count, plus feature fields for
            // feature entries. For example, {"12":2} yields [{"id":"12","count":2}].
            while (iterator.hasNext()) {
                JSONObject underObject = new JSONObject();
                String key = iterator.next(); //get the key
                Object value = jObject.get(key); // get the value
                underObject.put("id", key);

                // a product with a selected feature is stored as an array and ordered once
                if (value.toString().startsWith("[")) {
                    underObject.put("count", "1");
                    // Only the first selected feature's title and value are sent.
                    underObject.put("feature_title", ((JSONArray) value).getJSONObject(0).getString("title"));
                    underObject.put("feature_value", ((JSONArray) value).getJSONObject(0).getString("value"));
                } else
                    underObject.put("count", value);

                productsList.put(underObject);
            }
            params.put("product_id", productsList);
            // The same checkbox decides below which path a successful reply takes: "1" ends at
            // OrderActivity, and "0" goes on to the payment request.
            params.put("type_payment", !ckhTakeSalary.isChecked() ? "0" : "1");

        } catch (JSONException e) {
            e.printStackTrace();
            btnBuy.setClickable(true);
            App.alertMessage(App.BASKET_IS_NULL);
            return;
        }
        App.log("" + params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's success field is compared as text, so both a boolean true and
                    // the string "true" pass.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        // The basket is cleared only after the server confirms the order. The
                        // Baskets field still holds the old string for this screen.
                        App.editor.remove("basket").apply();
                        if (ckhTakeSalary.isChecked()) {
                            App.alertMessage(App.SUCCESS_BUY);
                            App.startActivity(OrderActivity.class, null, true);
                        } else {
                            // The amount sent for payment comes from the server's data.total, not
                            // from the sum shown on screen.
                            getBankUrl(response.getJSONObject("data").getString("total"));
                        }
                    } else {
                        btnBuy.setClickable(true);
                        App.alertMessage(App.SERVER_CONNECTION);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    btnBuy.setClickable(true);
                    App.alertMessage(App.SERVER_CONNECTION);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnBuy.setClickable(true);
                // With no HTTP response, for example a timeout or no connection, the error is only
                // logged and no message is shown.
                if (error.networkResponse == null) {
                    App.log("" + error);
                    return;
                }
                try {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    // The body is parsed before the status check, so a 509 reply whose body isn't
                    // JSON only reaches the stack trace in the catch below.
                    JSONObject errors = new JSONObject(responseBody);
                    if (error.networkResponse.statusCode == 509) {
                        App.alertMessage(App.COUNT_PRODUCT_NOT);
                        return;
                    }
                    // A non-empty message always shows the inactive-user alert. Only an empty
                    // message leads on to the per-field errors, and a body without message goes to
                    // the JSONException catch.
                    if (!errors.getString("message").isEmpty()) {
                        App.alertMessage(App.USER_INACTIVE);
                        return;
                    } else {
                        errors = errors.getJSONObject("errors");
                        // The errors object maps field names to message arrays. Only address and
                        // postcode are shown, each with its first message; other names are
                        // skipped.
                        for (int j = 0; j < errors.names().length(); j++) {
                            switch (errors.names().getString(j)) {
                                case "address":
                                    inpAddress.setError("" + errors.getJSONArray(errors.names().getString(j)).get(0));
                                    break;
                                case "postcode":
                                    inpPostcode.setError("" + errors.getJSONArray(errors.names().getString(j)).get(0));
                                    break;
                            }
                        }
                    }
                    App.log("" + error);

                } catch (UnsupportedEncodingException e2) {
                    // Couldn't properly decode data to string
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token read in onCreate is sent with every request as a bearer header.
                headers.put("Authorization", "Bearer " + Authorization);
                return headers;
            }
        };
        // Each request waits ten seconds and is not retried: a retry after a timeout could place
        // the order twice.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Second step for payments that don't use the salary option: posts the order total as price
     * with type "1" to the cash endpoint. When success is "true", it shows the bank notice and
     * opens TransportBankActivity with the returned url. It is called only from the order's
     * success path, after the basket is already removed.
     */
    private void getBankUrl(String total) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("price", total);
        params.put("type", "1");

        String url = App.SERVER_URL + "cash";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        App.alertMessage(App.TRANSPORT_BANK);
                        App.startActivity(TransportBankActivity.class, response.getString("url"), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables the buy button after a failed payment request. As in sendOrderBuy, a
                // 509 status shows the out-of-stock alert.
                btnBuy.setClickable(true);
                if (error.networkResponse == null) {
                    App.log("" + error);
                    return;
                }
                try {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    new JSONObject(responseBody);
                    if (error.networkResponse.statusCode == 509) {
                        App.alertMessage(App.COUNT_PRODUCT_NOT);
                        return;
                    }
                    App.log("" + error);

                } catch (UnsupportedEncodingException e2) {
                    // Couldn't properly decode data to string
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + Authorization);
                return headers;
            }
        };
        // Waits ten seconds like the order post, but this request is retried once.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Asks the server for every product in the basket and shows the order total. Prices come from
     * the server, and counts come from the stored basket.
     */
    private void fetchData() {
        String url = App.SERVER_URL + "products/shows?";

        try {
            JSONObject jObject = new JSONObject(Baskets);

            Iterator<String> iterator = jObject.keys();
            int count = 0;
            while (iterator.hasNext()) {
                String key = iterator.next(); //get the key
                // The ++count check leaves the "&" off after the last id; for example, keys 12 and
                // 15 give products/shows?ids[]=12&ids[]=15. If the basket string can't be parsed,
                // the url ends at "?" and the request is still sent.
                url += "ids[]=" + key + (jObject.length() == ++count ? "" : "&");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            int sum = 0;
                            // Each returned product id is looked up in the basket. An id the
                            // basket lacks throws, and then no total is shown.
                            JSONObject basket = new JSONObject(Baskets);
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject pro = response.getJSONObject(i);
                                String filterCount = basket.getString(pro.getString("id"));
                                // A feature array counts as one item. The discounted price is used
                                // when there is one. Example: count 2 at price 1500 adds 3000.
                                sum += ((filterCount.startsWith("[") ? 1 : Integer.parseInt(filterCount)) * (pro.getString("discounted_price").equals("null") ? Integer.parseInt(pro.getString("price")) : Integer.parseInt(pro.getString("discounted_price"))));
                            }
                            // Shows the sum in Persian digits with the currency word appended.
                            txtSumPayment.setText(App.farsiNumberConvert(sum + "") + " تومان");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the label keeps its layout text, and a connection alert is shown.
                App.checkStatusCode(error);
                App.alertMessage(App.SERVER_CONNECTION);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + Authorization);
                return headers;
            }
        };
        // Ten-second timeout with one retry.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        requestQueue.add(jsonArrayRequest);
    }

}

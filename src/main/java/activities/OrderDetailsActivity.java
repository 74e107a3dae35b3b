/*
 * Shows the products of one order and offers a pay button for orders whose status is "1". The
 * order id and status arrive as the first two entries of the "str" string-array extra. fetchData
 * requests orders/<id> and lists its "products" through OrderDetailsAdapter. goBank requests
 * reorders/<id> and, when the reply reports success, opens TransportBankActivity with the returned
 * URL. Both requests send the stored token as a Bearer header, and both back paths just finish the
 * activity.
 */
package activities;

import Adapters.OrderDetailsAdapter;

import CustomControls.CustomButton;
import CustomControls.CustomTextView;

import Structures.ProductsOrders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends ActivityEnhanced {

    private String orderId;
    private String status;
    private RequestQueue requestQueue;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Gson gson;
    private RecyclerView recyclerView;
    private String Authorization;
    private LinearLayout lyProRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_order);
        setActiveActivity(OrderDetailsActivity.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolBarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        toolBarTitle.setText("جزئیات سفارش");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whatever screen launched this one.
                finish();
            }
        });

        setSupportActionBar(toolbar);

        CustomButton btnGoBank = findViewById(R.id.btnGoBank);

        // Read once here and reused by the headers of both requests.
        Authorization = App.preferences.getString("token", "");
        Bundle extras = getIntent().getExtras();
        // The array must hold at least two entries: the order id first, then the status. Otherwise
        // strs[1] throws.
        if (extras == null || extras.getStringArray("str") == null) {
            orderId = null;
        } else {
            String[] strs = extras.getStringArray("str");
            this.orderId = strs[0];
            this.status = strs[1];
        }

        // When extras are missing the status stays null, and the pay button is hidden.
        if (!"1".equalsIgnoreCase(status)) {
            btnGoBank.setVisibility(View.GONE);
        }

        btnGoBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goBank gets the orderId field as it is at click time, the same id fetchData
                // used.
                goBank(orderId);
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;
        fetchData();
    }

    private void fetchData() {

        String url = App.SERVER_URL + "orders/" + this.orderId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // As in the orders list, "data" is read as text and parsed again, so either an
                    // object or an encoded string works.
                    String dataObj = response.getString("data");
                    JSONObject dataObjJson = new JSONObject(dataObj);
                    JSONArray dataMainObjJson = dataObjJson.getJSONArray("products");

                    // Gson parses into an array first. Arrays.asList wraps it in a fixed-size
                    // list, so adding to or removing from that list would throw.
                    List<ProductsOrders> orders = Arrays.asList(gson.fromJson(dataMainObjJson.toString(), ProductsOrders[].class));

                    OrderDetailsAdapter orderDetailsAdapter = new OrderDetailsAdapter(orders);
                    recyclerView.setAdapter(orderDetailsAdapter);
                    // Vertical and not reversed, so products appear in the order the server sent
                    // them.
                    recyclerView.setLayoutManager(new LinearLayoutManager(App.CONTEXT, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors here are only logged. Unlike goBank, the user sees no alert and the list
                // stays empty.
                App.log("" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + Authorization);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    private void goBank(String ordersId) {
        // The order id is sent as a URL path segment with a GET and no body; the reply is expected
        // to carry "success" and "url".
        String url = App.SERVER_URL + "reorders/" + ordersId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // org.json's getString turns a JSON boolean into text, so both true and "true"
                    // match. Any other value leaves the user on this screen with no message.
                    if (response.getString("success").equalsIgnoreCase("true")) {
                        App.alertMessage(App.TRANSPORT_BANK);
                        // The transfer notice is shown first, then the returned "url" is handed to
                        // TransportBankActivity as App.startActivity's second argument.
                        App.startActivity(TransportBankActivity.class, response.getString("url"), true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As in OrderActivity, every failure ends with the generic connection alert after
                // App.checkStatusCode.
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
        // Same policy as fetchData: 10 s, then one retry at 20 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        // Back matches the toolbar arrow and closes only this screen.
        finish();
    }
}

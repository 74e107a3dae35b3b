/*
 * Shows the signed-in user's orders. onCreate sets up the toolbar and the list, then fetchData
 * sends a GET to the orders endpoint with the stored token as a Bearer header and fills the
 * RecyclerView from the reply. The reply's "data" field holds an object whose own "data" array
 * Gson turns into Orders items for OrderAdapter. The toolbar back arrow opens CategoryActivity
 * instead of finishing.
 */
package activities;

import Adapters.OrderAdapter;

import CustomControls.CustomButton;
import CustomControls.CustomTextView;

import Structures.Orders;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends ActivityEnhanced {

    private String categoryId;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawerLayout;
    private Gson gson;
    private RecyclerView recyclerView;
    private String Baskets;
    private CustomButton btnEndBuy;
    private LinearLayout lyProRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        setActiveActivity(OrderActivity.this);
        App.checkInterNet();

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolBarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        toolBarTitle.setText("سفارشات");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        // The arrow opens CategoryActivity through App.startActivity rather than returning through
        // the back stack.
        backActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startActivity(CategoryActivity.class, null, true);
            }
        });

        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;
        fetchData();
    }

    private void fetchData() {
        String url = App.SERVER_URL + "orders";
        // The token is read once per fetch and captured by the request's getHeaders. With no
        // stored token it is empty, so the header becomes just "Bearer " and the server decides
        // the outcome.
        String Authorization = App.preferences.getString("token", "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The outer "data" is read as a string and parsed again. org.json's getString
                    // turns a nested object into its JSON text, so this works whether the server
                    // sends an object or a JSON-encoded string.
                    String dataObj = response.getString("data");
                    JSONObject dataObjJson = new JSONObject(dataObj);
                    JSONArray dataMainObjJson = dataObjJson.getJSONArray("data");

                    // The TypeToken keeps the List<Orders> element type, so Gson builds Orders
                    // objects rather than generic maps.
                    Type listType = new TypeToken<List<Orders>>() {
                    }.getType();
                    List<Orders> orders = gson.fromJson(dataMainObjJson.toString(), listType);

                    // Adapter, layout manager and animator are set only once data arrives, so the
                    // list stays empty until then. A parse failure leaves it empty, with only a
                    // stack trace.
                    OrderAdapter orderAdapter = new OrderAdapter(orders);
                    recyclerView.setAdapter(orderAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(App.CONTEXT));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error, whatever its status, ends with the generic connection alert after
                // App.checkStatusCode has seen it.
                App.checkStatusCode(error);
                App.alertMessage(App.SERVER_CONNECTION);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + Authorization);
                return headers;
            }
        };

        // 10 s timeout and one retry with multiplier 1.0, which raises the retry's timeout to 20
        // s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        requestQueue.add(jsonObjectRequest);
    }
}

/*
 * Shows the basket. fetchData reads the "basket" preference as a JSON object whose keys are
 * product ids, asks the server for those products and hands them to BasketAdapter. The total comes
 * from the static BasketAdapter.SumPrice, which a layout listener copies into txtSumPayment on
 * every layout pass. When the basket is empty, at start or after its last row is deleted,
 * showEmptyBasket hides the checkout button and the total and shows an alert.
 */
package activities;

import Adapters.BasketAdapter;

import CustomControls.CustomButton;
import CustomControls.CustomTextView;

import Structures.Products;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of the "basket" preference with their counts, line totals and the basket's
 * sum; the button leads on to checkout.
 */
public class BasketActivity extends ActivityEnhanced {

    private RequestQueue requestQueue;
    private Gson gson;
    private RecyclerView recyclerView;
    /**
     * Raw JSON of the "basket" preference, read again on each fetchData; only its keys are used
     * here.
     */
    private String Baskets;
    private CustomButton btnEndBuy;
    private CustomTextView txtSumPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);
        setActiveActivity(this);
        App.checkInterNet();

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolBarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView backActivity = findViewById(R.id.backActivity);

        toolBarTitle.setText("سبد خرید");
        basket.setVisibility(View.GONE);
        backActivity.setVisibility(View.VISIBLE);
        backActivity.setOnClickListener(v -> finish());
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        txtSumPayment = findViewById(R.id.txtSumPayment);
        btnEndBuy = findViewById(R.id.btnEndBuy);
        btnEndBuy.setOnClickListener(v -> App.startActivity(EndBuyActivity.class));
        // The sum is shown after each layout, once the rows have added their totals.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                txtSumPayment.setText(App.farsiNumberConvert("" + BasketAdapter.SumPrice) + " تومان"));

        // fetchData uses gson and requestQueue, so both are set before it is called.
        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;
        fetchData();
    }

    /**
     * GETs products/shows with one ids[] per basket key; an empty basket is only reported.
     */
    private void fetchData() {
        Baskets = App.preferences.getString("basket", "");
        StringBuilder url = new StringBuilder(App.SERVER_URL + "products/shows?");
        try {
            // An unset preference reads as an empty string, which is parsed as "{}" so it counts
            // as an empty basket instead of a JSON error.
            JSONObject jObject = new JSONObject(Baskets.isEmpty() ? "{}" : Baskets);
            if (jObject.length() == 0) {
                showEmptyBasket();
                return;
            }
            Iterator<String> keys = jObject.keys();
            // Each key becomes one ids[] parameter, joined with & but with none after the last;
            // for example, keys 5 and 9 give products/shows?ids[]=5&ids[]=9.
            while (keys.hasNext())
                url.append("ids[]=").append(keys.next()).append(keys.hasNext() ? "&" : "");
        } catch (JSONException e) {
            // Malformed basket JSON ends here with no request and no empty-basket message.
            e.printStackTrace();
            return;
        }

        // The reply must be a top-level JSON array. It is turned back into a string so that Gson
        // can map it onto Products[].
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url.toString(), null, response -> {
            // A modifiable list, since deleting a row removes it from the adapter's list.
            List<Products> products = new ArrayList<>(Arrays.asList(gson.fromJson(response.toString(), Products[].class)));
            BasketAdapter adapter = new BasketAdapter(products);
            // The adapter takes a deleted row out of its list and the sum itself; deleting the
            // last one leaves the basket empty.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    if (adapter.getItemCount() == 0)
                        showEmptyBasket();
                }
            });
            // The adapter and layout manager are set only on success; after an error the list
            // stays empty while the button and total stay visible.
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(App.CONTEXT));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }, error -> {
            // Failures go to App.checkStatusCode; nothing on this screen changes.
            App.checkStatusCode(error);
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Sends the token saved at login; with none saved, the header is just "Bearer ".
                headers.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return headers;
            }
        };
        // 10-second timeout with one retry. Volley adds timeout × multiplier, so the retry waits
        // 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        requestQueue.add(request);
    }

    /**
     * Called at start when the basket is empty and from the adapter observer after the last
     * deletion.
     */
    private void showEmptyBasket() {
        btnEndBuy.setVisibility(View.GONE);
        txtSumPayment.setVisibility(View.GONE);
        App.alertMessage(App.BASKET_IS_NULL);
    }
}

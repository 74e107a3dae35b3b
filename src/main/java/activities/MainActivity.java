/*
 * Opens the store screen. onCreate may first forward to OrderActivity, then sets up the toolbar's
 * basket, search and back icons and calls fetchData. fetchData GETs the categories with the saved
 * token and hides the lyProRunning progress layout on either outcome. On success it fills the
 * RecyclerView with a CategoryAdapter in a two-column grid laid out right to left with 8 dp
 * spacing.
 */
package activities;

import Adapters.CategoryAdapter;

import CustomControls.CustomTextView;

import Helper.AppUtils;
import Helper.GridSpacingItemDecoration;

import Structures.Categories;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The store: a two-column, right-to-left grid of the product categories; a tap opens that
 * category's products. Coming back from the bank ("str" is "TransportBankActivity") it opens the
 * order list.
 */
public class MainActivity extends ActivityEnhanced {
    private RecyclerView recyclerView;
    private LinearLayout lyProRunning;
    private Gson gson;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setActiveActivity(this);
        App.checkInterNet();

        // The order list is started before this screen's views are set up, and onCreate carries
        // on, so the store still loads underneath it.
        Bundle extras = getIntent().getExtras();
        if (extras != null && "TransportBankActivity".equals(extras.getString("str")))
            App.startActivity(OrderActivity.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        ImageView search = findViewById(R.id.search);
        ImageView backActivity = findViewById(R.id.backActivity);

        toolbarTitle.setText("فروشگاه");
        basket.setOnClickListener(v -> App.startActivity(BasketActivity.class));
        search.setVisibility(View.VISIBLE);
        // "0" searches every category.
        search.setOnClickListener(v -> App.startActivity(SearchActivity.class, "0", false));
        backActivity.setVisibility(View.VISIBLE);
        backActivity.setOnClickListener(v -> finish());
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recycler_view);
        lyProRunning = findViewById(R.id.lyProRunning);
        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;
        fetchData();
    }

    /**
     * GETs the categories endpoint, read as {"data":[...]}, and shows it through CategoryAdapter.
     */
    private void fetchData() {
        String url = App.SERVER_URL + "categories";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // Hidden before parsing, so the progress layout also goes away when the reply has no
            // data array.
            lyProRunning.setVisibility(View.GONE);
            try {
                String dataString = response.getJSONArray("data").toString();
                // Arrays.asList gives a fixed-size list, so adding or removing categories through
                // it throws.
                List<Categories> categories = Arrays.asList(gson.fromJson(dataString, Categories[].class));

                recyclerView.setAdapter(new CategoryAdapter(categories));
                // Overriding isLayoutRTL forces right-to-left order whatever the device locale.
                // Item 0 takes the right column of row one and item 1 the left.
                recyclerView.setLayoutManager(new GridLayoutManager(App.CONTEXT, 2) {
                    @Override
                    protected boolean isLayoutRTL() {
                        return true;
                    }
                });
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                // 8 dp at density 2.0 is 16 px. Every item gets that on all four sides, so
                // neighbouring items end up 32 px apart.
                recyclerView.addItemDecoration(new GridSpacingItemDecoration((int) AppUtils.convertDpToPx(MainActivity.this, 8)));
            } catch (JSONException e) {
                // A reply without a "data" array is only logged, and the grid stays empty.
                e.printStackTrace();
            }
        }, error -> {
            lyProRunning.setVisibility(View.GONE);
            App.checkStatusCode(error);
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return header;
            }
        };
        // 10 s for the first try and one retry at 20 s, since Volley grows the timeout by the
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        requestQueue.add(request);
    }
}

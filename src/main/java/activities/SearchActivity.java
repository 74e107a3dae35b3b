/*
 * Shows a product search screen that lists the server's matches for the text in the search box,
 * optionally limited to a category id passed in the starting intent. onCreate fills the drawer
 * header from stored preferences, wires the back and clear buttons and a text watcher, and adds a
 * single row-tap listener. Every text change calls fetchData, which queues an authenticated GET.
 * Its reply creates the adapter the first time and updates it after that. Tapping a row closes
 * this screen and opens the product screen with that row's id, and statusGo keeps a second tap
 * from opening another.
 */
package activities;

import Adapters.ProductAdapter;

import CustomControls.CustomEditText;
import CustomControls.CustomTextView;

import Helper.RecyclerItemClickListener;

import Structures.Products;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends ActivityEnhanced {
    /**
     * Replaced as a whole by each successful reply; Arrays.asList gives a fixed-size list backed
     * by the parsed array.
     */
    private List<Products> products;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first successful reply, which also attaches the layout manager and
     * animator; later replies only call update.
     */
    private ProductAdapter productAdapter = null;
    private Gson gson;
    private RequestQueue requestQueue;
    private DrawerLayout drawerLayout;
    /**
     * Read once in onCreate and used for every search this screen sends.
     */
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setActiveActivity(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        CustomTextView txtUserName = header.findViewById(R.id.txtUserName);
        CustomTextView txtUserEmail = header.findViewById(R.id.txtUserEmail);
        txtUserName.setText(App.preferences.getString("name", ""));
        txtUserEmail.setText(App.preferences.getString("email", ""));
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            categoryId = null;
        } else {
            // getString returns null when the bundle lacks "str", so a bundle without that key
            // also means no category.
            categoryId = extras.getString("str");
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView basket = findViewById(R.id.basket);
        // The toolbar's basket and search icons are hidden, and the inline search bar is shown in
        // their place.
        basket.setVisibility(View.GONE);
        ImageView search = findViewById(R.id.search);
        search.setVisibility(View.GONE);
        LinearLayout searchContainer = findViewById(R.id.searchContainer);
        searchContainer.setVisibility(View.VISIBLE);
        final CustomEditText edtSearch = findViewById(R.id.edtSearch);
        ImageView imgBackSearch = findViewById(R.id.imgBackSearch);
        ImageView imgClearSearch = findViewById(R.id.imgClearSearch);
        imgBackSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, so this also sends a search with an empty
                // term.
                edtSearch.setText("");
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sends the whole current text, not just the changed part, so typing, pasting and
                // clearing all work the same way.
                fetchData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayout lyProRunning = findViewById(R.id.lyProRunning);
        // Searches here show no loading indicator; the list simply changes when a reply arrives.
        lyProRunning.setVisibility(View.GONE);
        gson = new GsonBuilder().create();
        // Added once; each search only swaps the adapter's data.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // statusGo is never cleared in this class, so only the first tap opens a product;
                // the screen finishes right after it.
                if (!statusGo) {
                    statusGo = true;
                    RecyclerView.ViewHolder mHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    // The id is read from the row's bound txtId view rather than from products, so
                    // it is whatever that row currently shows.
                    String strId = ((TextView) mHolder.itemView.findViewById(R.id.txtId)).getText().toString();
                    finish();
                    App.startActivity(ProductActivity.class, strId, false);
                }
            }
        }));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up control opens the navigation drawer from the end edge instead of
        // navigating up.
        drawerLayout.openDrawer(Gravity.END);
        return true;
    }

    /**
     * Set by the first row tap and checked before opening a product.
     */
    private boolean statusGo = false;

    private void fetchData(String search) {
        // The queue is app-wide; cancelAll(this) below only affects requests tagged with this
        // activity.
        requestQueue = App.QUEUE;
        String url;
        // No category (the activity started without extras) or "0" searches every category; any
        // other value is sent as category_id without encoding.
        if (categoryId == null || categoryId.equals("0")) {
            // Example: searching "red cup" with no category requests products?search=red%20cup
            // appended to App.SERVER_URL.
            url = App.SERVER_URL + "products?search=" + Uri.encode(search);
        } else {
            url = App.SERVER_URL + "products?category_id=" + categoryId + "&search=" + Uri.encode(search);
        }
        // Read each time a request is built, so each keystroke's request uses the token stored at
        // that moment.
        final String token = App.preferences.getString("token", "");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The reply must hold its items in a "data" array; if that key is
                            // missing, a JSONException is thrown and the catch below shows an
                            // alert.
                            String json = response.getJSONArray("data").toString();
                            products = Arrays.asList(gson.fromJson(json, Products[].class));
                            if (productAdapter != null) {
                                productAdapter.update(products);
                            } else {
                                productAdapter = new ProductAdapter(products);
                                recyclerView.setAdapter(productAdapter);
                                // The layout manager and animator are set once, together with the
                                // first adapter.
                                recyclerView.setLayoutManager(new LinearLayoutManager(App.CONTEXT));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            App.alertMessage(App.SERVER_CONNECTION);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On network or HTTP errors the list keeps its previous contents;
                // App.checkStatusCode receives the error.
                App.checkStatusCode(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Rebuilt for each call Volley makes, and adds the bearer token captured when the
                // request was created.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token);
                return params;
            }
        };
        // A timeout of zero means Volley's default timeout still applies per attempt; with one
        // retry a slow reply is sent twice. The search for the earlier text is cancelled, so its
        // reply cannot arrive after this one and overwrite the list.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        // The tag marks the request as belonging to this screen, so the cancelAll on the next line
        // stops only this activity's pending searches.
        jsonObjectRequest.setTag(this);
        requestQueue.cancelAll(this);
        requestQueue.add(jsonObjectRequest);
    }
}

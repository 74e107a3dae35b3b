/*
 * Lists the products of the category id given in the "str" extra, and leads from them to product
 * pages, the basket, search and the drawer screens. onCreate fills the drawer header from the
 * saved name and email and wires the toolbar icons, a row click handler and swipe-to-refresh.
 * onResume and swipe refresh both call fetchData, which queues an authorized GET and replaces the
 * list adapter with the reply. The shared App.STATUS_SERVER_RESULT flag lets this activity queue
 * only one fetch at a time.
 */
package activities;

import Adapters.ProductAdapter;

import CustomControls.CustomTextView;

import Helper.RecyclerItemClickListener;

import Structures.Products;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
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

public class ProductListActivity extends ActivityEnhanced implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Null when no extras were passed; the query then carries the text "null" through string
     * concatenation.
     */
    private String categoryId;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RecyclerView recyclerView;
    private Gson gson;
    private RequestQueue requestQueue;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Hidden by the first reply or error, and nothing here shows it again, so later refreshes show
     * only the swipe spinner.
     */
    private LinearLayout lyProRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);
        setActiveActivity(this);

        // The shared flag acts as a "no fetch in flight" gate: it is set true so the first
        // onResume fetches. Each fetch clears it, and its reply or error sets it true again.
        App.STATUS_SERVER_RESULT = true;

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        App.fontDrawerMenu(navigationView);

        // The header's user name and email come from what is saved in preferences, with empty text
        // when absent.
        View header = navigationView.getHeaderView(0);
        CustomTextView txtUserName = header.findViewById(R.id.txtUserName);
        CustomTextView txtUserEmail = header.findViewById(R.id.txtUserEmail);

        txtUserName.setText(App.preferences.getString("name", ""));
        txtUserEmail.setText(App.preferences.getString("email", ""));

        Bundle extras = getIntent().getExtras();
        categoryId = null;

        if (extras != null) {
            categoryId = extras.getString("str");
        }

        Toolbar mToolbar = findViewById(R.id.toolbar);
        CustomTextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText("خیریه");
        ImageView basket = findViewById(R.id.basket);
        ImageView search = findViewById(R.id.search);

        search.setVisibility(View.VISIBLE);
        // The basket icon opens BasketActivity.
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.startActivity(BasketActivity.class);
            }
        });

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is started with this list's category id.
                App.startActivity(SearchActivity.class, categoryId, false);
            }
        });

        mToolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(mToolbar);

        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        lyProRunning = findViewById(R.id.lyProRunning);

        gson = new GsonBuilder().create();
        requestQueue = App.QUEUE;

        // Added once; each fetch only swaps the adapter.
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getBaseContext(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The product id is read back from the tapped row's txtId text and handed
                        // on to ProductActivity.
                        String id = ((TextView) recyclerView.findViewHolderForAdapterPosition
                                (position).itemView.findViewById(R.id.txtId)).getText().toString();

                        App.startActivity(ProductActivity.class, id, false);
                    }
                })
        );

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While the flag is false a fetch is in flight, and a swipe just stops the
                // spinner.
                if (App.STATUS_SERVER_RESULT) {
                    fetchData();
                    // Cleared after fetchData returns. fetchData only queues the request, and
                    // Volley delivers replies on the main thread, so the reply cannot set the flag
                    // before this line runs.
                    App.STATUS_SERVER_RESULT = false;
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // About and orders break out to check the item and close the drawer. Home, category and
        // edit-information return false early, so the item is not checked and the drawer is not
        // closed here.
        switch (item.getItemId()) {
            case R.id.nav_about_us:
                App.startActivity(AboutUsActivity.class);
                break;
            case R.id.nav_list_orders:
                App.startActivity(OrderActivity.class);
                break;
            case R.id.nav_home:
                App.startActivity(CategoryActivity.class, null, true);
                return false;
            case R.id.nav_category:
                this.finish();
                return false;
            case R.id.nav_edit_information:
                App.startActivity(UserChangeInformationActivity.class);
                return false;
            case R.id.nav_exit:
                // Clears every saved preference, the token and basket included, before showing the
                // login screen.
                App.preferences.edit().clear().apply();
                App.startActivity(LoginActivity.class);
                break;
        }

        item.setChecked(true);
        // The drawer sits on the end side, the same side that onSupportNavigateUp opens.
        drawerLayout.closeDrawer(GravityCompat.END);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetches on first show and on each return to this screen, but only when no fetch is
        // pending.
        if (App.STATUS_SERVER_RESULT) {
            fetchData();
            App.STATUS_SERVER_RESULT = false;
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's menu icon opens the drawer instead of navigating up.
        drawerLayout.openDrawer(GravityCompat.END);
        return true;
    }

    private void fetchData() {
        // Products are filtered on the server by category_id and sent with the bearer token read
        // at call time.
        String url = App.SERVER_URL + "products?category_id=" + categoryId;
        final String Authorization = App.preferences.getString("token", "");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        lyProRunning.setVisibility(View.GONE);

                        try {

                            String productsJson = response.getJSONArray("data").toString();
                            // Gson turns the data array into Products. Each reply builds a new
                            // adapter and layout manager, replacing the previous list.
                            List<Products> productsList = Arrays.asList(gson.fromJson(productsJson, Products[].class));

                            ProductAdapter productAdapter = new ProductAdapter(productsList);
                            recyclerView.setAdapter(productAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(App.CONTEXT));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // These run after the try block, so even a malformed reply stops the
                        // spinner and lets the next fetch run.
                        swipeRefreshLayout.setRefreshing(false);
                        App.STATUS_SERVER_RESULT = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch also hides the loader and reopens the gate, so a swipe can retry.
                lyProRunning.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                App.checkStatusCode(error);
                App.alertMessage(App.SERVER_CONNECTION);
                App.STATUS_SERVER_RESULT = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + Authorization);
                return params;
            }
        };

        // Same policy as the product page: a 10 s timeout and one retry with multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1, 1.0f
        ));

        requestQueue.add(jsonObjectRequest);
    }

}

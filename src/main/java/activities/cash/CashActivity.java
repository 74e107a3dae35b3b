/*
 * Loads the category menu from the server into a two-column right-to-left grid and serves as the
 * home screen with a side drawer for navigation. The shared flag App.STATUS_SERVER_RESULT acts as
 * a gate. onCreate raises it, onResume and the pull-to-refresh listener call fetchData only while
 * it is raised and then lower it, and the Volley reply or error raises it again. As a result, at
 * most one menu load from these triggers is in flight at a time. Each request carries the stored
 * token as a bearer header.
 */
package activities.cash;

import Adapters.MenuAdapter;

import CustomControls.CustomTextView;

import Structures.Categories;

import activities.AboutUsActivity;
import activities.BasketActivity;
import activities.LoginActivity;
import activities.OrderActivity;
import activities.SupportActivity;
import activities.UserChangeInformationActivity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class CashActivity extends ActivityEnhanced implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Turns the nested data array of the menus reply into Categories objects.
     */
    private Gson gson;
    private RequestQueue requestQueue;
    private TextView txtId;
    private LinearLayout lyProRunning;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static String ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        // Raising the gate here lets the onResume that follows start the first load, whatever
        // value the shared flag held before.
        App.STATUS_SERVER_RESULT = true;
        App.checkInterNet();

        App.log("status" + App.preferences.getString("status", ""));
        App.log("address_id" + App.preferences.getString("address_id", ""));

        Bundle b = getIntent().getExtras();
        // When the screen is opened with msg_from_browser set to "TransportBankActivity", it also
        // opens the order list, and this screen still finishes its own setup below.
        if (b != null) {
            if (getIntent().hasExtra("msg_from_browser")) {
                if (b.getString("msg_from_browser").equals("TransportBankActivity")) {
                    App.startActivity(OrderActivity.class);
                }
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        CustomTextView title = findViewById(R.id.toolbarTitle);
        ImageView basket = findViewById(R.id.basket);
        basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.startActivity(BasketActivity.class);
            }
        });
        title.setText("خانه");
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The activity itself receives drawer item clicks, in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(CashActivity.this);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        App.fontDrawerMenu(navigationView);
        // The drawer header shows the stored name and email, or empty text when either is not
        // stored.
        View headerView = navigationView.getHeaderView(0);
        CustomTextView txtUserName = headerView.findViewById(R.id.txtUserName);
        CustomTextView txtUserEmail = headerView.findViewById(R.id.txtUserEmail);
        txtUserName.setText(App.preferences.getString("name", ""));
        txtUserEmail.setText(App.preferences.getString("email", ""));
        txtId = findViewById(R.id.txtId);
        lyProRunning = findViewById(R.id.lyProRunning);
        gson = new GsonBuilder().create();
        // Requests go on the queue kept by App, not on one owned by this screen.
        requestQueue = App.QUEUE;
        App.getMe();

        // Same gate as onResume: a pull made while a load is in flight only stops the spinner, so
        // repeated pulls never stack requests.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (App.STATUS_SERVER_RESULT) {
                    fetchData();
                    App.STATUS_SERVER_RESULT = false;
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared right after starting the request and raised again when its reply or
        // error arrives, so a resume while the load is in flight does not start another.
        if (App.STATUS_SERVER_RESULT) {
            fetchData();
            App.STATUS_SERVER_RESULT = false;
        }
    }

    @Override
    public void onBackPressed() {
        App.backPressed();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Cases that break fall through to marking the item checked and closing the drawer. Edit
        // information and home return false instead, so their items stay unchecked, and edit
        // information also leaves the drawer open.
        switch (item.getItemId()) {
            case R.id.nav_exit:
                // Logging out wipes every stored preference, including the token used in request
                // headers, before showing the login screen.
                App.preferences.edit().clear().apply();
                App.startActivity(LoginActivity.class);
                break;
            case R.id.nav_about_us:
                App.startActivity(AboutUsActivity.class);
                break;
            case R.id.nav_edit_information:
                App.startActivity(UserChangeInformationActivity.class);
                return false;
            case R.id.nav_home:
                drawerLayout.closeDrawer(GravityCompat.END);
                return false;
            case R.id.nav_list_orders:
                App.startActivity(OrderActivity.class);
                break;
            case R.id.nav_support:
                App.startActivity(SupportActivity.class);
                break;
        }
        item.setChecked(true);
        drawerLayout.closeDrawer(GravityCompat.END);
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The drawer opens from the end edge, the same edge that the home item and other choices
        // close it on.
        drawerLayout.openDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Fetches the categories with a GET to App.SERVER_URL plus "menus" and rebuilds the grid from
     * the reply. Callers lower the gate right after this returns, and both listeners raise it
     * again when the request ends.
     */
    private void fetchData() {
        final String url = App.SERVER_URL + "menus";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress panel is hidden on every reply, even one whose body fails to parse.
                lyProRunning.setVisibility(View.GONE);
                try {
                    // Expects the categories array nested as data.data; any other shape throws
                    // JSONException, which leaves the list unchanged.
                    String menusJson = response.getJSONObject("data").getJSONArray("data").toString();
                    Categories[] result = gson.fromJson(menusJson, Categories[].class);
                    // Arrays.asList wraps the parsed array in a fixed-size list backed by it.
                    List<Categories> listOfMenus = Arrays.asList(result);
                    MenuAdapter adapter = new MenuAdapter(listOfMenus);
                    recyclerView.setAdapter(adapter);
                    // Each successful load installs a new adapter and a fresh two-column grid.
                    // Forcing isLayoutRTL to true fills rows from the right, so the first category
                    // sits in the right column.
                    recyclerView.setLayoutManager(new GridLayoutManager(App.CONTEXT, 2) {
                        @Override
                        protected boolean isLayoutRTL() {
                            return true;
                        }
                    });
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The spinner stops after a parsed reply and after a parse failure alike.
                swipeRefreshLayout.setRefreshing(false);
                // The load is over, so the next resume or pull loads again.
                App.STATUS_SERVER_RESULT = true;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lyProRunning.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                App.checkStatusCode(error);
                // A failure reopens the gate too, letting the next resume or pull retry the
                // request.
                App.STATUS_SERVER_RESULT = true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the token is whatever is stored
                // at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + App.preferences.getString("token", ""));
                return params;
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }
}

/*
 * Shows one product fetched from the server by the id in the "str" extra, and lets the user add it
 * to or remove it from a basket. The basket is kept as a JSON object string under the "basket"
 * preference. onCreate wires the views and click handlers, then queues an authorized GET whose
 * reply fills the price, discount, stock and gallery views and restores this product's count from
 * the saved basket. Adding goes through addtoBskt; for custom products it first opens
 * ProductCustomDialog and resumes in onSubmit, and addToBasketAction then writes the basket. The
 * fields selectedCount and userNumber move in opposite directions on each remove and each
 * successful add.
 */
package activities;

import Adapters.GalleryAdapter;

import CustomControls.CustomTextView;

import Structures.Gallery;
import Structures.ProductFeatures;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import dialogs.ProductCustomDialog;

import ir.sysalio.charity.ActivityEnhanced;
import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends ActivityEnhanced implements ProductCustomDialog.DialogListener {
    private Gson gson;
    private TextView txtId, basketCount;
    private JSONObject basketObj;
    private ConstraintLayout countingLayout;
    private Button btnAddBasket;
    private ImageButton removeBskt, addBskt;
    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private List<ProductFeatures> productFeaturesList;
    private GalleryAdapter galleryAdapter;
    /**
     * Units of this product in the saved basket: restored from the basket when the reply arrives,
     * then changed by one per add or remove.
     */
    private int selectedCount;
    /**
     * Stock from the reply's "number" field; it only seeds userNumber and the stock text.
     */
    private int number;
    /**
     * Units still addable: number minus selectedCount once the reply is in. For example, stock 5
     * with 2 already saved gives 3. addToBasketAction refuses to add once it is 0 or less.
     */
    private int userNumber;
    /**
     * True when the reply's is_custom_product is nonzero. It sends adding through the feature
     * dialog and stores feature values instead of a count.
     */
    private boolean isCustom;
    /**
     * Feature values last submitted from the dialog; written as this product's basket entry for
     * custom products.
     */
    private JSONArray userValues;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Registered so that addtoBskt can later show the dialog through getActiveActivity.
        setActiveActivity(this);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        Toolbar mToolbar = findViewById(R.id.toolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        ImageView imgProduct = findViewById(R.id.imgProduct);

        CustomTextView txtDescription = findViewById(R.id.txtDescription);
        CustomTextView txtPrice = findViewById(R.id.txtPrice);
        TextView txtDiscountTitle = findViewById(R.id.txtDiscountTitle);
        TextView txtDiscount = findViewById(R.id.txtDiscount);
        TextView txtFinalTitle = findViewById(R.id.txtFinalTitle);
        TextView txtFinalPrice = findViewById(R.id.txtFinalPrice);


        btnAddBasket = findViewById(R.id.btnAddBasket);
        txtId = findViewById(R.id.txtId);
        TextView txtInv = findViewById(R.id.txtInv);
        final View divider = findViewById(R.id.divider);
        recyclerView = findViewById(R.id.imgGallery);

        countingLayout = findViewById(R.id.countingLayout);
        basketCount = findViewById(R.id.basketCount);
        removeBskt = findViewById(R.id.removeBskt);
        addBskt = findViewById(R.id.addBskt);

        // Kept hidden until the product reply arrives.
        divider.setVisibility(View.INVISIBLE);

        Bundle extras = getIntent().getExtras();
        // Stays null without extras; the request URL then ends in the text "null" through string
        // concatenation.
        String id = null;

        if (extras != null) {
            id = extras.getString("str");
        }

        final String itemId = id;
        final ProgressBar proRunning = findViewById(R.id.proRunning);

        // Drops one unit: the count goes down, one unit of stock is freed, and the entry is
        // rewritten. For example, count 2 is stored again as "1". At zero no entry is written
        // back, and the add button replaces the counter.
        removeBskt.setOnClickListener(v -> {
            selectedCount--;
            userNumber++;
            String basketJson = App.preferences.getString("basket", "");

            try {
                JSONObject basket = new JSONObject(basketJson);
                // Removed first so that a nonzero count can be put back fresh and a zero count
                // leaves no key at all.
                basket.remove(itemId);

                if (selectedCount != 0) {
                    basket.put(itemId, Integer.toString(selectedCount));
                    basketCount.setText(App.farsiNumberConvert(Integer.toString(selectedCount), false) + " عدد");
                } else {
                    countingLayout.setVisibility(View.GONE);
                    btnAddBasket.setVisibility(View.VISIBLE);
                }

                App.editor.putString("basket", basket + "").apply();
                App.alertMessage(App.BASKET_DELETED);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Mode 1 leaves the add button alone, since the counter is already showing in its place.
        addBskt.setOnClickListener(v -> addtoBskt(1));

        gson = new GsonBuilder().create();
        RequestQueue requestQueue = App.QUEUE;
        String url = App.SERVER_URL + "products/" + itemId;
        // Read once here; the anonymous request below builds its Authorization header from this
        // captured value.
        final String Authorization = App.preferences.getString("token", "");

        // Fetches this product's details; Volley calls the listener or the error lambda later, and
        // until then the progress bar shows.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        proRunning.setVisibility(View.GONE);
                        // The button only gets its accent background once the product data has
                        // loaded.
                        btnAddBasket.setBackgroundDrawable(getResources().getDrawable(R.drawable.accent_background));
                        divider.setVisibility(View.VISIBLE);

                        try {

                            isCustom = response.getInt("is_custom_product") != 0;
                            Log.d("qqq",isCustom ? "true":"false");
                            productFeaturesList = new ArrayList<>();
                            // feature_products is parsed by Gson from its string form; this list
                            // is what the custom dialog receives.
                            productFeaturesList.addAll(Arrays.asList(gson.fromJson(response.getString("feature_products"), ProductFeatures[].class)));

                            String imagePath = response.getString("banner_url");
                            boolean isImageEmpty = response.getString("banner_url").isEmpty();
                            // Empty banners or bare upload folders fall back to the placeholder image
                            if (
                                    isImageEmpty
                                            || imagePath.substring(imagePath.lastIndexOf("/")).equals("/uploads")
                            ) {
                                imgProduct.setImageDrawable(getResources().getDrawable(R.drawable.mbb));
                            } else {
                                Picasso.get().load(response.getString("banner_url")).into(imgProduct);
                            }

                            collapsingToolbarLayout.setTitle(response.getString("title"));
                            collapsingToolbarLayout.setExpandedTitleTypeface(App.FONT_NORMAL);
                            collapsingToolbarLayout.setCollapsedTitleTypeface(App.FONT_NORMAL);
                            txtId.setText(response.getString("id"));
                            number = Integer.parseInt(response.getString("number"));
                            userNumber = number;

                            // The server may send the literal word null, so that value is skipped
                            // and the view keeps its layout text.
                            if (!response.getString("description").equalsIgnoreCase("null"))
                                txtDescription.setText(response.getString("description"));

                            txtPrice.setText(App.farsiNumberConvert(response.getString("price")) + " تومان");


                            // Only a reply carrying discounted_price shows the struck-through
                            // original price, the percent and the final price.
                            if (response.has("discounted_price")) {
                                txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                txtDiscountTitle.setVisibility(View.VISIBLE);
                                txtDiscount.setText("%" + App.farsiNumberConvert(Integer.toString(response.getInt("discount_percent")), false));
                                txtDiscount.setVisibility(View.VISIBLE);
                                txtFinalTitle.setVisibility(View.VISIBLE);
                                txtFinalPrice.setText(App.farsiNumberConvert(response.getString("discounted_price")) + " تومان");
                                txtFinalPrice.setVisibility(View.VISIBLE);
                            }

                            String inv = "موجودی: " + App.farsiNumberConvert
                                    (Integer.toString(number), false) + " عدد";

                            txtInv.setText(inv);

                            String galleryJson = response.getJSONArray("images").toString();

                            // The main image_url is put first with id 0, ahead of the images
                            // array, so it is always the first gallery item.
                            List<Gallery> productsList = new ArrayList<>();
                            Gallery mainPhotoGallery = new Gallery();
                            mainPhotoGallery.setId(0);
                            mainPhotoGallery.setImage(response.getString("image_url"));
                            productsList.add(mainPhotoGallery);

                            productsList.addAll(Arrays.asList(gson.fromJson(galleryJson, Gallery[].class)));


                            galleryAdapter = new GalleryAdapter(ProductActivity.this, productsList);
                            recyclerView.setAdapter(galleryAdapter);
                            recyclerView.setItemAnimator(new DefaultItemAnimator());

                            // A saved count lowers userNumber, so stock 5 with "2" saved leaves 3
                            // addable. getInt accepts the string counts this activity stores.
                            if (App.preferences.contains("basket")) {
                                String basketJson = App.preferences.getString("basket", "");
                                basketObj = new JSONObject(basketJson);

                                if (basketObj.has(itemId)) {
                                    selectedCount = basketObj.getInt(itemId);
                                    userNumber -= selectedCount;
                                    basketCount.setText(App.farsiNumberConvert(Integer.toString(selectedCount), false) + " عدد");
                                    countingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    selectedCount = 0;
                                    btnAddBasket.setVisibility(View.VISIBLE);
                                }
                            } else {
                                btnAddBasket.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, error -> {
            // On failure the status code is passed to App.checkStatusCode and the error text is
            // shown as a toast.
            App.checkStatusCode(error);
            App.toast(error + "");
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + Authorization);
                return params;
            }
        };

        // 10 s timeout and one retry; with a multiplier of 1.0, Volley raises the retry's timeout
        // by its own size, to 20 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1, 1.0f
        ));

        requestQueue.add(jsonObjectRequest);

        // Mode 0 hides this button when the add proceeds; the counter layout then takes its place.
        btnAddBasket.setOnClickListener(v -> {
            addtoBskt(0);
        });
    }

    /**
     * Picks the add path: custom products open the feature dialog, whose submission comes back
     * through onSubmit with mode 0. Other products are added at once with the given mode.
     */
    private void addtoBskt(int mode) {
        if(isCustom){
            ProductCustomDialog productCustomDialog =  new ProductCustomDialog(getActiveActivity());
            Bundle bundle = new Bundle();
            // The list was built as an ArrayList when the reply arrived, which is what lets it
            // pass as a Serializable dialog argument.
            bundle.putSerializable("features", (Serializable) productFeaturesList);
            productCustomDialog.setArguments(bundle);
            productCustomDialog.show(getActiveActivity().getSupportFragmentManager(), "ProductCustom");
        }else{
            addToBasketAction(mode);
        }
    }

    /**
     * Adds one unit, or the chosen feature values, under the id shown in txtId, then updates the
     * counters. Mode 0 first hides the add button.
     */
    private void addToBasketAction(int mode) {
        if (mode == 0)
            btnAddBasket.setVisibility(View.GONE);

        boolean show = true;

        // Both checks run, so a user with no stock left and status "0" gets two alerts and nothing
        // is written.
        if (userNumber <= 0) {
            App.alertMessage(App.COUNT_PRODUCT_NOT);
            show = false;
        }

        if (App.preferences.getString("status", "").equalsIgnoreCase("0")) {
            App.alertMessage(App.USER_INACTIVE);
            show = false;
        }

        if (show) {

            JSONObject basket = new JSONObject();
            String basketJson = App.preferences.getString("basket", "");

            try {

                // With no saved basket, a fresh object gets the single new entry in the else
                // branch.
                if (!basketJson.isEmpty()) {
                    basket = new JSONObject(basketJson);
                    Iterator<String> keys = basket.keys();
                    boolean exists = false;

                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = basket.get(key);

                        // The key is matched against the id shown in txtId, case-insensitive; when
                        // it is found, its count goes up by one and is stored as a string, e.g.
                        // "2" becomes "3". A custom product's entry holds its feature values
                        // instead, and takes the ones just picked in the dialog.
                        if (key.equalsIgnoreCase(txtId.getText().toString())) {
                            basket.put(key, isCustom ? userValues : Integer.toString(Integer.parseInt(value.toString()) + 1));
                            exists = true;
                        }
                    }

                    // With no matching key, a new entry starts at "1", or holds the feature values
                    // for a custom product.
                    if (!exists) {
                        if(isCustom)
                            basket.put(txtId.getText().toString(),userValues);
                        else
                            basket.put(txtId.getText().toString(), "1");
                    }


                    App.editor.putString("basket", basket + "").apply();


                } else {
                    if(isCustom)
                        basket.put(txtId.getText().toString(),userValues);
                    else
                        basket.put(txtId.getText().toString(), "1");

                    App.editor.putString("basket", basket + "").apply();

                }

                // The counters and the counter view change only after the basket has been written
                // without a JSONException.
                App.alertMessage(App.ADD_TO_BASKET);
                userNumber--;
                selectedCount++;
                basketCount.setText(App.farsiNumberConvert(Integer.toString(selectedCount), false) + " عدد");
                countingLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this screen, like the toolbar arrow.
        this.finish();

    }

    @Override
    public void onSubmit(JSONArray values) {
        userValues=values;
        addToBasketAction(0);
    }
}

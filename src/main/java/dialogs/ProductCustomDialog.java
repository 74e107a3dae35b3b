/*
 * Lets the user set a value for each product feature and hands the chosen values back as a JSON
 * array. The feature list arrives serialized under the "features" argument and is shown through
 * ProductCustomAdapter. The adapter's static userFeatures map, keyed by feature title, holds what
 * the user entered. On submit, each feature's value is checked against its min and max. Only when
 * all of them pass is the array passed to the DialogListener taken from the constructor's context
 * or from onAttach.
 */
package dialogs;

import Adapters.ProductCustomAdapter;

import Helper.AppUtils;

import Structures.ProductFeatures;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.sysalio.charity.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCustomDialog extends DialogFragment {
    public static String TAG = "##ProductCustomDialog";
    ImageButton closeDialog;
    List<ProductFeatures> productFeaturesList;
    RecyclerView recycler_features;
    Button submitData;
    Context context;
    ProductCustomAdapter adapter;
    /**
     * Receives the submitted array. It is set only when the context implements DialogListener.
     */
    public DialogListener dialogListener;

    public ProductCustomDialog(Context ctx) {
        if (ctx instanceof DialogListener) {
            dialogListener = (DialogListener) ctx;
        }
    }

    /** Used when the system recreates the dialog; onAttach then takes the listener again. */
    public ProductCustomDialog() {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        if (ctx instanceof DialogListener) {
            dialogListener = (DialogListener) ctx;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_custom_product, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        recycler_features = rootView.findViewById(R.id.recycler_features);
        // The list width is 99% of the screen, truncated to an int, so a 1080-pixel screen gives
        // 1069.
        recycler_features.getLayoutParams().width = (int) (AppUtils.getScreenWidth() * 0.99);

        if (getArguments() != null) {
            productFeaturesList = (List<ProductFeatures>) getArguments().getSerializable("features");
        }

        adapter = new ProductCustomAdapter(productFeaturesList);
        recycler_features.setAdapter(adapter);

        closeDialog = rootView.findViewById(R.id.cancelReq);
        closeDialog.setOnClickListener(view -> {
            getDialog().dismiss();
        });


        submitData = rootView.findViewById(R.id.submitData);
        submitData.setOnClickListener(view -> {
            // For example, a feature with min 1 and max 5 and an entered 3 adds {title, value 3,
            // count 1}. An entry of 6, or no entry at all, sets output to false. The loop still
            // visits the remaining features, but nothing is sent.
            JSONArray jsonArray = new JSONArray();
            // Submit only when every feature has a value within its min/max range
            boolean output = true;
            for (ProductFeatures productFeatures : productFeaturesList) {
                if (ProductCustomAdapter.userFeatures.get(productFeatures.getTitle()) != null) {
                    int num = ProductCustomAdapter.userFeatures.get(productFeatures.getTitle());
                    // The non-short-circuit & evaluates both bounds, which gives the same result
                    // as && for these boolean operands.
                    if (((num >= productFeatures.getMin())) & ((num <= productFeatures.getMax()))) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("title", productFeatures.getTitle());
                            jsonObject.put("value", ProductCustomAdapter.userFeatures.get(productFeatures.getTitle()));
                            // Every entry is sent with a count of 1.
                            jsonObject.put("count", 1);
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        output = false;
                    }

                } else {

                    output = false;

                }

            }

            // An empty feature list leaves output true, so an empty array is submitted. On any
            // failure the dialog stays open and no feedback is given.
            if (output) {
                dialogListener.onSubmit(jsonArray);
                getDialog().dismiss();

            }

        });


        return rootView;
    }


    public interface DialogListener {
        void onSubmit(JSONArray jsonArray);
    }
}

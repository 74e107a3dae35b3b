/*
 * Shows one row per product feature with its title, minimum, maximum and an input box, and
 * collects what the user types into the static userFeatures map keyed by feature title. The
 * constructor resets that map, so each new adapter starts empty and other code reads the latest
 * adapter's input. onBindViewHolder restores a row's typed value and attaches a watcher that keeps
 * the map in step with the input box.
 */
package Adapters;

import Structures.ProductFeatures;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductCustomAdapter extends RecyclerView.Adapter<ProductCustomAdapter.ViewHolder> {

    private List<ProductFeatures> productFeatures;
    View view;
    Context context;
    LayoutInflater inflater;
    /**
     * Static and shared by every instance. Keys are feature titles, so two features with the same
     * title share one entry, and -1 marks a feature that nothing has been typed for.
     */
    public static Map<String, Integer> userFeatures;

    public ProductCustomAdapter(List<ProductFeatures> productFeatures) {
        this.productFeatures = productFeatures;
        context = App.CONTEXT;
        inflater = App.INFLATER;
        userFeatures = new HashMap<>();
    }

    @NonNull
    @Override
    public ProductCustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.product_custom_row, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductCustomAdapter.ViewHolder holder, int position) {
        ProductFeatures currentProductFeatureItem = productFeatures.get(position);
        holder.feature_title.setText(currentProductFeatureItem.getTitle());
        holder.minValue.setText(App.farsiNumberConvert(Integer.toString(currentProductFeatureItem.getMin())));
        holder.maxValue.setText(App.farsiNumberConvert(Integer.toString(currentProductFeatureItem.getMax())));
        // A feature is seeded with -1 until a value is typed; a row bound again, or a recycled
        // holder, shows the value typed for this feature. The holder's earlier watcher goes first,
        // so setting the text changes no value and each EditText keeps a single watcher.
        Integer typed = userFeatures.get(currentProductFeatureItem.getTitle());
        userFeatures.putIfAbsent(currentProductFeatureItem.getTitle(), -1);
        holder.featureValue.removeTextChangedListener(holder.watcher);
        holder.featureValue.setText(typed == null || typed == -1 ? "" : Integer.toString(typed));
        holder.featureValue.addTextChangedListener(holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The position is read when the text changes rather than captured at bind time, so
                // a row that has moved still writes under its current feature's title.
                String key = productFeatures.get(holder.getAbsoluteAdapterPosition()).getTitle();
                // Typing 12 stores 12 under the title. Clearing the box removes the key rather
                // than restoring -1, and the next bind of that row puts -1 back.
                if(!charSequence.toString().isEmpty()){
                    int value = Integer.parseInt(charSequence.toString());
                    userFeatures.put(key, value);
                } else if(userFeatures.containsKey(key)){
                    userFeatures.remove(key);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return productFeatures.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView feature_title, minValue, maxValue;
        EditText featureValue;
        /**
         * The watcher attached by the latest bind, kept so the next bind can detach it before
         * setting text.
         */
        TextWatcher watcher;
        ConstraintLayout rootLay;

        public ViewHolder(View itemView) {
            super(itemView);
            feature_title    = itemView.findViewById(R.id.feature_title);
            featureValue     = itemView.findViewById(R.id.featureValue);
            maxValue         = itemView.findViewById(R.id.maxValue);
            minValue         = itemView.findViewById(R.id.minValue);

        }

    }
}

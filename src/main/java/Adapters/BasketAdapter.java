/*
 * Shows the basket's products as rows, each with a quantity and line total read from the JSON
 * basket stored in App.preferences under "basket". The running total of all rows is kept in the
 * static SumPrice. onBindViewHolder adds each row's line total to SumPrice through the lineTotals
 * map, and delete subtracts it again, so the two methods share that map and the sum. A tap on a
 * row's delete image reaches delete through the ViewHolder, which rewrites the stored basket,
 * drops the list entry and animates the removal. Each row's image is loaded through Picasso into a
 * Target that rounds the bitmap's corners.
 */
package Adapters;

import CustomControls.CustomTextView;
import CustomControls.CustomTextViewBold;

import Helper.AppUtils;

import Structures.Products;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    /**
     * Static, so one running total is shared by every instance: the sum of the line totals of the
     * rows bound so far, each counted once.
     */
    public static int SumPrice;
    private List<Products> products;
    /** Each bound product's line total by id, so a row bound again or deleted keeps the sum right. */
    private final Map<Integer, Integer> lineTotals = new HashMap<>();

    /**
     * Resets the shared SumPrice to zero, and this instance starts with an empty lineTotals map,
     * so the sum is rebuilt as rows bind. The list is held by reference, so delete also removes
     * entries from the caller's list.
     */
    public BasketAdapter(List<Products> products){
        this.products = products;
        context = App.CONTEXT;
        inflater = App.INFLATER;
        SumPrice = 0;
    }

    @NonNull
    @Override
    public BasketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row's XML root are not applied
        // against the RecyclerView.
        View view = inflater.inflate(R.layout.basket_row, null);

        BasketAdapter.ViewHolder viewHolder = new BasketAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BasketAdapter.ViewHolder viewHolder, int i) {
        final Products wrappedProduct = products.get(i);

        //expand cardview on screen
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.materialCardView.getLayoutParams();
        // The card width is recomputed on every bind as the screen width minus the value
        // AppUtils.convertDpToPx returns for 32.
        layoutParams.width = (int) (AppUtils.getScreenWidth() - AppUtils.convertDpToPx(context,32));
        viewHolder.materialCardView.setLayoutParams(layoutParams);

        viewHolder.txtId.setText(""+wrappedProduct.getId());

        // The basket is read again on every bind. It is a JSON object whose keys are product ids
        // as strings. If the stored string is empty or not valid JSON, the JSONObject constructor
        // throws JSONException, which is caught below, and then count, price and SumPrice are left
        // unchanged.
        String basket = App.preferences.getString("basket", "");
        JSONObject objects;
        try {
            objects = new JSONObject(basket);
            Iterator<String> keys = objects.keys();

            while( keys.hasNext() ) {
                String key = keys.next();
                Object obj = objects.get(key);

                // Integer.parseInt(key) expects every key in the basket to be a decimal product
                // id.
                if (wrappedProduct.getId()==Integer.parseInt(key)){

                    int counts;

                    // A stored value that is a JSON array counts as quantity 1. Any other value is
                    // read as the quantity itself, so "3" gives 3.
                    if (obj.toString().startsWith("["))
                    {
                        counts = 1;
                        viewHolder.txtCount.setText(App.farsiNumberConvert("1"));
                    }
                    else
                    {
                        counts = Integer.parseInt(obj.toString());
                        viewHolder.txtCount.setText(App.farsiNumberConvert(obj.toString()));
                    }

                    int price;

                    // The discounted price is used when it is present. Both prices are held as
                    // decimal strings and parsed here.
                    if (wrappedProduct.getDiscounted_price()==null)
                        price = Integer.parseInt(wrappedProduct.getPrice());
                    else
                        price = Integer.parseInt(wrappedProduct.getDiscounted_price());

                    viewHolder.txtPrice.setText(App.farsiNumberConvert(""+ price * counts)+" تومان");

                    // put returns the line total this product had from an earlier bind, so only
                    // the difference reaches SumPrice. A first bind at price 12000 with count 3
                    // adds 36000. A later bind with count 2 adds 24000 - 36000 = -12000, and a
                    // rebind with the same count adds 0.
                    Integer before = lineTotals.put(wrappedProduct.getId(), price * counts);
                    SumPrice += price * counts - (before == null ? 0 : before);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        viewHolder.txtTitleProduct.setText(wrappedProduct.getTitle());

        viewHolder.txtShortDescription.setText(wrappedProduct.getShortDescription());

        // Picasso holds Target objects weakly, so the row's image view keeps this one as its tag;
        // a load for a product the recycled row no longer shows is dropped.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (viewHolder.imgProduct.getTag() != this) return;
                Bitmap newBitmap = App.getRoundedCornerBitmap(bitmap);
                viewHolder.imgProduct.setImageBitmap(newBitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                //nothing
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                //nothing
            }
        };

        viewHolder.imgProduct.setTag(target);
        // The image is resized to 50×50 pixels and centre-cropped before onBitmapLoaded rounds its
        // corners.
        Picasso.get().
                load(wrappedProduct.getImage())
                .resize(50,50)
                .centerCrop()
                .into(target);

        viewHolder.itemView.setTag(wrappedProduct);
    }

    /**
     * Removes the product at this position from the stored basket and from the list, then shows
     * BASKET_DELETED.
     */
    private void delete(int position) {
        // Every key equal to the row's id, ignoring case, is removed. The rewritten object is then
        // saved with apply(), which writes to disk asynchronously.
        String basket = App.preferences.getString("basket", "");
        JSONObject main;

        try {
            main = new JSONObject(basket);
            JSONArray jsonArray = main.names();

            for (int i=0 ; i< jsonArray.length(); i++)
            {
                String name = jsonArray.getString(i);
                if (name.equalsIgnoreCase(""+products.get(position).getId()))
                {
                    main.remove(name);
                }
            }

            App.log(""+main);

            App.editor.putString("basket", ""+main).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        App.alertMessage(App.BASKET_DELETED);

        // The list entry is removed regardless of whether the stored basket changed, and its line
        // total leaves the sum.
        Integer line = lineTotals.remove(products.get(position).getId());
        // A row whose id was never found in the basket has no entry here, so nothing is
        // subtracted.
        if (line != null) SumPrice -= line;
        products.remove(position);
        // Calling notifyItemRemoved after the list removal lets RecyclerView animate the change
        // and shift every later row's position down by one.
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the row's views once per holder. Within the row, only the delete image has a click
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView txtId;
        CustomTextViewBold txtTitleProduct;
        CustomTextView txtShortDescription;
        CustomTextView txtCount;
        CustomTextView txtPrice;
        ImageView imgProduct;
        ImageView imgDelete;
        MaterialCardView materialCardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            materialCardView = itemView.findViewById(R.id.cardContent);

            txtId = itemView.findViewById(R.id.txtId);

            txtTitleProduct = itemView.findViewById(R.id.txtTitleProduct);

            txtShortDescription = itemView.findViewById(R.id.txtShortDescription);

            txtCount = itemView.findViewById(R.id.txtCount);

            txtPrice = itemView.findViewById(R.id.txtPrice);

            imgProduct = itemView.findViewById(R.id.imgProduct);

            imgDelete = itemView.findViewById(R.id.imgDelete);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() returns NO_POSITION (-1) during pending layout changes, such as
            // a second tap while the removal animates; that tap is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                delete(getAdapterPosition());
        }
    }
}

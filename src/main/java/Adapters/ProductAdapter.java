/*
 * Binds a list of Products to card rows in a RecyclerView, filling each row's id, title, short
 * description, price, discount label, stock line and image. The constructor takes the list plus
 * the context and inflater held statically by App. onCreateViewHolder inflates a row and caches
 * its views in a ViewHolder, and onBindViewHolder fills those views from the item at the given
 * position. update swaps in a new list and redraws every row.
 */
package Adapters;

import CustomControls.CustomTextView;
import CustomControls.CustomTextViewBold;

import Helper.AppUtils;

import Structures.Products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    /**
     * Read on every bind and by getItemCount, so it must not be null; update replaces it.
     */
    private List<Products> products;
    View view;
    Context context;
    LayoutInflater inflater;

    public ProductAdapter(List<Products> products) {
        this.products =  products;
        context = App.CONTEXT;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public ProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = inflater.inflate(R.layout.product_row, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductAdapter.ViewHolder holder, final int position) {
        // The cast assumes cardContent sits inside a ConstraintLayout, and the card is stretched
        // to the full screen width reported by AppUtils on every bind.
        ConstraintLayout.LayoutParams layoutParams  = (ConstraintLayout.LayoutParams) holder.cardContent.getLayoutParams();
        layoutParams.width = (int) (AppUtils.getScreenWidth()*1.0);
        holder.cardContent.setLayoutParams(layoutParams);

        final Products currentProductItem = products.get(position);
        holder.txtId.setText("" + currentProductItem.getId());
        holder.txtTitleProduct.setText(currentProductItem.getTitle());
        holder.txtShortDescription.setText(currentProductItem.getShortDescription());
        // A null discounted price means no discount, so the full price shows in the accent colour
        // and the discount label is hidden. Both branches set colour and visibility because a
        // recycled holder keeps whatever the previous item left there.
        if(currentProductItem.getDiscounted_price() == null){
            holder.txtPrice.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.txtPrice.setText(App.farsiNumberConvert(currentProductItem.getPrice())+"\n \u062a\u0648\u0645\u0627\u0646");
            holder.txtDiscount.setVisibility(View.GONE);
        }else{
            holder.txtPrice.setTextColor(context.getResources().getColor(R.color.colorBlue));
            holder.txtPrice.setText(App.farsiNumberConvert(currentProductItem.getDiscounted_price())+"\n \u062a\u0648\u0645\u0627\u0646");
            holder.txtDiscount.setText("%" + App.farsiNumberConvert(Integer.toString(currentProductItem.getDiscount_percent()), false) + " \u062a\u062e\u0641\u06cc\u0641");
            holder.txtDiscount.setVisibility(View.VISIBLE);
        }
        String inv = "\u0645\u0648\u062c\u0648\u062f\u06cc: " + App.farsiNumberConvert(currentProductItem.getNumber(), false);
        holder.txtInv.setTextSize(12.0F);
        holder.txtInv.setText(inv);
        // Picasso loads the image off the main thread and scales it to 100 by 100 pixels, cropping
        // from the centre to fill the square.
        Picasso.get().load(currentProductItem.getImage()).resize(100, 100).centerCrop().into(holder.imgProduct);
        // Stores the bound product on the row view so code that holds only the view can read the
        // item back.
        holder.itemView.setTag(currentProductItem);
    }

    /**
     * Replaces the list reference without copying it and redraws all rows, since
     * notifyDataSetChanged carries no per-item change details.
     */
    public void update(List<Products> data) {
        products = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind reuses them instead of
     * searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cardContent;
        CustomTextView txtId, txtShortDescription, txtDiscount, txtInv;
        CustomTextViewBold txtTitleProduct, txtPrice;
        ImageView imgProduct;

        public ViewHolder(View itemView) {
            super(itemView);
            cardContent             = itemView.findViewById(R.id.cardContent);
            txtId                   = itemView.findViewById(R.id.txtId);
            txtTitleProduct         = itemView.findViewById(R.id.txtTitleProduct);
            txtShortDescription     = itemView.findViewById(R.id.txtShortDescription);
            imgProduct              = itemView.findViewById(R.id.imgProduct);
            txtPrice                = itemView.findViewById(R.id.txtPrice);
            txtDiscount             = itemView.findViewById(R.id.txtDiscount);
            txtInv                  = itemView.findViewById(R.id.txtInv);

        }

    }
}

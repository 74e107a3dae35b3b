/*
 * Shows the products of one order as display-only rows. Each row has a title, a unit price and a
 * count, both taken from the product's pivot, plus an image whose corners are rounded by
 * App.getRoundedCornerBitmap. No click listeners are attached anywhere. Images load through a
 * Picasso Target, and the callback checks whether the row still holds that Target before drawing.
 */
package Adapters;

import CustomControls.CustomTextView;

import Structures.ProductsOrders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    private List<ProductsOrders> products;

    public OrderDetailsAdapter(List<ProductsOrders> products){
        this.products = products;
        context = App.CONTEXT;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public OrderDetailsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row's XML root are not applied
        // against the list.
        View view = inflater.inflate(R.layout.order_details_row, null);

        OrderDetailsAdapter.ViewHolder viewHolder = new OrderDetailsAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderDetailsAdapter.ViewHolder viewHolder, int i) {
        final ProductsOrders wrappedProduct = products.get(i);

        viewHolder.txtTitleProduct.setText(wrappedProduct.getTitle());
        // Price and count come from getPivot() rather than from the product itself. Each is
        // converted to a string and then given its label.
        viewHolder.txtPrice.setText("قیمت: "+App.farsiNumberConvert(""+wrappedProduct.getPivot().getPrice())+" تومان");
        viewHolder.txtCount.setText("تعداد: "+App.farsiNumberConvert(""+wrappedProduct.getPivot().getCount()));

        // Picasso holds this target weakly, so the row's image view keeps it as its tag; a load for
        // a product the recycled row no longer shows is dropped.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // This compares identity, not equality. A later bind of the same row replaces the
                // tag with its own target, so this older callback returns without touching the
                // view.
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
        // The image is resized to 100×100 pixels and centre-cropped. A failed load leaves the
        // image view as it was, because onBitmapFailed does nothing.
        Picasso.get().
                load(wrappedProduct.getImage())
                .resize(100,100)
                .centerCrop()
                .into(target);

        viewHolder.itemView.setTag(wrappedProduct);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Holds the view lookups only; no listener is attached.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        CustomTextView txtTitleProduct;
        CustomTextView txtPrice;
        CustomTextView txtCount;
        ImageView imgProduct;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtTitleProduct = itemView.findViewById(R.id.txtTitleProduct);

            txtPrice = itemView.findViewById(R.id.txtPrice);

            txtCount = itemView.findViewById(R.id.txtCount);

            imgProduct = itemView.findViewById(R.id.imgProduct);
        }
    }
}

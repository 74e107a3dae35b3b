/*
 * Lists categories as tappable cards, each with a title and an image loaded by Picasso, and opens
 * ProductListActivity for the tapped category. onBindViewHolder fills each row from the list. A
 * tap on the card background goes through the ViewHolder to goProducts, which passes the tapped
 * category's id as a string to App.startActivity.
 */
package Adapters;

import Structures.Categories;

import activities.ProductListActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;

    private List<Categories> categories;

    public CategoryAdapter(List<Categories> categories){
        this.categories = categories;
        context = App.CONTEXT;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row's XML root are not applied
        // against the list.
        View view = inflater.inflate(R.layout.category_row, null);

        CategoryAdapter.ViewHolder viewHolder = new CategoryAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.ViewHolder viewHolder, int i) {
        final Categories wrappedCategory = categories.get(i);

        viewHolder.txtId.setText(""+wrappedCategory.getId());

        viewHolder.txt_title_category.setText(wrappedCategory.getTitle());

        //downloading images and resize to fit photo in the ImageView
        Picasso.get().
                load(wrappedCategory.getImage())
                .fit()
                .into(viewHolder.img_category);

        // The bound category is stored as the row view's tag.
        viewHolder.itemView.setTag(wrappedCategory);
    }

    /**
     * The position indexes the list as it stands when the tap happens. The id is turned into a
     * string before it is passed as the activity argument.
     */
    private void goProducts(int position) {
        int id = categories.get(position).getId();
        App.startActivity(ProductListActivity.class, id+"", false);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * The title font is set once when the holder is created, not on every bind. Only the rounded
     * card background has a click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtId;
        TextView txt_title_category;
        ImageView img_category;
        MaterialCardView category_background_round;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtId = itemView.findViewById(R.id.txtId);

            txt_title_category = itemView.findViewById(R.id.txt_title_category);
            txt_title_category.setTypeface(App.FONT_NORMAL);

            img_category = itemView.findViewById(R.id.img_category);

            category_background_round = itemView.findViewById(R.id.category_background_round);
            category_background_round.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than captured during bind, so it reflects
            // any later changes to the list.
            goProducts(getAdapterPosition());
        }
    }
}

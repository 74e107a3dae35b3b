/*
 * Shows menu entries as category cards and runs an action chosen by the tapped entry's id. Binding
 * is the same as in CategoryAdapter and uses the same row layout. The difference is goProducts,
 * which switches on the id as a string: 1 opens MainActivity, 2 and 4 show the under-construction
 * message, 3 opens a web address in a browser, and any other id does nothing.
 */
package Adapters;

import Structures.Categories;

import activities.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;

    private List<Categories> categories;

    public MenuAdapter(List<Categories> categories){
        this.categories = categories;
        context = App.CONTEXT;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row's XML root are not applied
        // against the list.
        View view = inflater.inflate(R.layout.category_row, null);

        MenuAdapter.ViewHolder viewHolder = new MenuAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuAdapter.ViewHolder viewHolder, int i) {
        final Categories wrappedCategory = categories.get(i);

        viewHolder.txtId.setText(""+wrappedCategory.getId());

        viewHolder.txt_title_category.setText(wrappedCategory.getTitle());

        //downloading images and resize to fit photo in the ImageView
        Picasso.get().
                load(wrappedCategory.getImage())
                .fit()
                .into(viewHolder.img_category);

        viewHolder.itemView.setTag(wrappedCategory);
    }

    private void goProducts(int position) {
        // The int id is turned into a string so the switch can match string cases. An id with no
        // matching case, such as 5, falls through and triggers no action.
        switch (categories.get(position).getId() + ""){
            case "1" :
                App.startActivity(MainActivity.class);
                break;
            case "2" :
            case "4" :
                App.alertMessage(App.UNDER_CONSTRUCTION);
                break;
            case "3" :
                // ACTION_VIEW with an http URI opens the address in whichever app handles web
                // links. FLAG_ACTIVITY_NEW_TASK allows startActivity to be called from a context
                // that is not an activity, such as an application context.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://charge.store.example"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.CONTEXT.startActivity(i);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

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
            // getAbsoluteAdapterPosition gives the position within this adapter's full data set,
            // which here is the categories list.
            goProducts(getAbsoluteAdapterPosition());
        }
    }
}

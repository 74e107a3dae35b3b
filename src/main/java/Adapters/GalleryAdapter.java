/*
 * Shows gallery images in a list and opens a full-screen dialog for the tapped image. The
 * constructor keeps the context it is given as fContext, which supplies the fragment manager for
 * the dialog; row inflation uses the shared App.INFLATER. update swaps in a new list and rebinds
 * every row, and the click handler reads from whichever list is current at the time of the tap.
 */
package Adapters;

import Structures.Gallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import dialogs.FullScreenImageDialog;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    Context context, fContext;
    LayoutInflater inflater;
    View view;
    private List<Gallery> galleries;

    /**
     * The context passed in must be a FragmentActivity, because the click handler casts fContext
     * to one in order to show the dialog. App.CONTEXT is stored separately in context.
     */
    public GalleryAdapter(Context context, List<Gallery> galleries){
        this.galleries = galleries;
        this.context = App.CONTEXT;
        this.fContext = context;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The view field holds only the most recently inflated row. Each holder gets its own row
        // view through its constructor.
        view = inflater.inflate(R.layout.recycler_product_gallery, null);

        GalleryAdapter.ViewHolder viewHolder = new GalleryAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ViewHolder viewHolder, int i) {
        Gallery gallery = galleries.get(i);

        // The image is loaded at its natural size, with no resize or crop.
        Picasso.get()
                .load(gallery.getImage())
                .into(viewHolder.imgItem);

        viewHolder.itemView.setTag(gallery);
    }

    /**
     * Replaces the list reference and redraws every row with notifyDataSetChanged, so positions
     * obtained before this call no longer apply.
     */
    public void update(List<Gallery> galleries){
        this.galleries = galleries;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return galleries.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView imgItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imgItem = itemView.findViewById(R.id.imgItem);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A tap while update() has a layout pass pending has no position yet.
                    if (position == RecyclerView.NO_POSITION) return;

                    // The dialog receives the image URL in its argument bundle under the key
                    // "image" and is shown with the tag "ProductImgFull".
                    FullScreenImageDialog fullScreenImageDialog = new FullScreenImageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("image", galleries.get(position).getImage());
                    fullScreenImageDialog.setArguments(bundle);
                    fullScreenImageDialog.show(
                            ((FragmentActivity)fContext).getSupportFragmentManager(),
                            "ProductImgFull");
                }
            });
        }
    }
}

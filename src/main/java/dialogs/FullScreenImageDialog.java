/*
 * Shows one image across the whole screen inside a dialog with a transparent window background.
 * The caller passes the image address under the "image" argument, Picasso loads it into the view,
 * and the close button dismisses the dialog.
 */
package dialogs;

import Helper.AppUtils;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

import ir.sysalio.charity.R;

public class FullScreenImageDialog extends DialogFragment {

    public static String TAG = "##FullScreenImageDialog";
    ImageButton closeDialog;
    ConstraintLayout rootLay;
    ImageView imageBack;
    String url = "";

    public FullScreenImageDialog() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_poster, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        closeDialog = rootView.findViewById(R.id.close);
        imageBack =  rootView.findViewById(R.id.imageBack);
        rootLay = rootView.findViewById(R.id.mainContent);
        // The content is sized to the full screen width and height taken from AppUtils, so the
        // image area covers the display regardless of the dialog's default size.
        rootLay.getLayoutParams().width = AppUtils.getScreenWidth();
        rootLay.getLayoutParams().height = AppUtils.getScreenHeight() ;


        // The arguments must hold the "image" key before the dialog is shown.
        url = getArguments().getString("image");

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        Picasso.get()
                .load(url)
                .into(imageBack);


        return rootView;
    }

}

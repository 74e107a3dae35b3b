/*
 * Shows a transient notification banner as a dialog pinned to the top centre of the screen,
 * without dimming what lies behind it. The title and body come from the "notifTitle" and
 * "notifBody" arguments. The banner closes itself 8000 ms after its view is created, or earlier
 * through the cancel button. onDestroyView drops the pending timer, and onStart stretches the
 * window to fill the screen.
 */
package dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import ir.sysalio.charity.R;

public class NotificationDialog extends DialogFragment {

    ConstraintLayout rootLay;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the dialog, so the
     * delayed dismiss runs on that thread.
     */
    private final Handler handler = new Handler();

    public NotificationDialog() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_notification, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Clearing FLAG_DIM_BEHIND leaves the screen behind the banner at full brightness.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A y offset of 0 places the banner flush with the top edge.
        wlp.y = 0;
        getDialog().getWindow().setAttributes(wlp);


        rootLay = rootView.findViewById(R.id.mainContent);

        TextView title = rootView.findViewById(R.id.textTitle);
        TextView body = rootView.findViewById(R.id.textBody);
        ImageButton cancelReq = rootView.findViewById(R.id.cancelReq);
        cancelReq.setOnClickListener(view -> {
            dismiss();
        });
        // Close the notification automatically after a few seconds, even when the screen has saved
        // its state in the meantime; onDestroyView cancels it once the banner is gone.
        handler.postDelayed(() -> {
            dismissAllowingStateLoss();
        }, 8000);


        title.setText(getArguments().getString("notifTitle"));
        body.setText(getArguments().getString("notifBody"));


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback, including the 8000 ms dismiss, so it never
        // fires on a dialog whose view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Both dimensions are MATCH_PARENT, so the window spans the whole screen, and the top
            // gravity set earlier positions the content inside it.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setLayout(width, height);
        }
    }
}

/*
 * Lists orders as cards that show the tracking code, date, total price and a coloured payment
 * status, each with a button that opens OrderDetailsActivity. onBindViewHolder sets the card width
 * from the screen width and maps each order's status code to a text colour and a label. goDetails
 * sends the tapped order's id and status to the details screen as a two-element string array.
 */
package Adapters;

import CustomControls.CustomTextView;

import Helper.AppUtils;

import Structures.Orders;

import activities.OrderDetailsActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import ir.sysalio.charity.App;
import ir.sysalio.charity.R;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    private List<Orders> orders;

    public OrderAdapter(List<Orders> orders){
        this.orders = orders;
        context = App.CONTEXT;
        inflater = App.INFLATER;
    }

    @NonNull
    @Override
    public OrderAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the layout params of the row's XML root are not applied
        // against the list.
        View view = inflater.inflate(R.layout.order_row, null);

        OrderAdapter.ViewHolder viewHolder = new OrderAdapter.ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.ViewHolder viewHolder, int i) {
        final Orders wrappedOrder = orders.get(i);

        //expand cardview on screen
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewHolder.materialCardView.getLayoutParams();
        // The card width is recomputed on every bind as the screen width minus the value
        // AppUtils.convertDpToPx returns for 32.
        layoutParams.width = (int) (AppUtils.getScreenWidth() - AppUtils.convertDpToPx(context,32));
        viewHolder.materialCardView.setLayoutParams(layoutParams);

        viewHolder.txtId.setText(""+wrappedOrder.getId());
        // The tracking code and date are passed to App.farsiNumberConvert with false. The total
        // price is first concatenated into a string, passed through the one-argument form, and
        // then followed by the currency label.
        viewHolder.txtTrackingCode.setText(App.farsiNumberConvert(wrappedOrder.getTrackingCode(), false));
        viewHolder.txtDate.setText(App.farsiNumberConvert(wrappedOrder.getDate(), false));
        viewHolder.txtTotalPrice.setText(App.farsiNumberConvert(""+wrappedOrder.getTotalPrice())+" تومان");

        int color;
        String statusPayment;

        // The switch is on the status as a string, so a null status throws NullPointerException.
        // Codes "1", "2" and "3" each get their own colour and label. Any other value, such as
        // "0", gets colorPrimaryDark and an empty label.
        switch (wrappedOrder.getStatusPayment()) {
            case "1" :
                color = context.getResources().getColor(R.color.colorRed);
                statusPayment = "ناموفق";
                break;
            case "2" :
                color = context.getResources().getColor(R.color.colorBlue);
                statusPayment = "منتظر ارسال";
                break;
            case "3" :
                color = context.getResources().getColor(R.color.colorPrimary);
                statusPayment = "ارسال شده";
                break;
            default: color = context.getResources().getColor(R.color.colorPrimaryDark);
                statusPayment = "";
        }

        // The colour and text are set on every bind, so a recycled row never keeps the colour of
        // an earlier order.
        viewHolder.txtStatusPayment.setTextColor(color);
        viewHolder.txtStatusPayment.setText(statusPayment);
    }

    private void goDetails(int position) {
        // The array holds the id first and the status second, and both are turned into strings by
        // concatenation.
        App.startActivity(OrderDetailsActivity.class, new String[]{orders.get(position).getId()+"", orders.get(position).getStatusPayment()+""});
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Each text view's font is set once when the holder is created. Only the seeDetails button
     * gets this holder as its click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CustomTextView txtId;
        CustomTextView txtTrackingCode;
        CustomTextView txtDate;
        CustomTextView txtTotalPrice;
        CustomTextView txtStatusPayment;
        MaterialCardView materialCardView;
        Button seeDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            materialCardView = itemView.findViewById(R.id.cardContent);

            txtId = itemView.findViewById(R.id.txtId);

            txtTrackingCode = itemView.findViewById(R.id.txtTrackingCode);
            txtTrackingCode.setTypeface(App.FONT_NORMAL);

            txtDate = itemView.findViewById(R.id.txtDate);
            txtDate.setTypeface(App.FONT_NORMAL);

            txtTotalPrice = itemView.findViewById(R.id.txtTotalPrice);
            txtTotalPrice.setTypeface(App.FONT_NORMAL);

            txtStatusPayment = itemView.findViewById(R.id.txtStatusPayment);
            txtStatusPayment.setTypeface(App.FONT_NORMAL);

            seeDetails = itemView.findViewById(R.id.seeDetails);
            seeDetails.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time from the adapter's full data set, which here is the
            // orders list.
            goDetails(getAbsoluteAdapterPosition());
        }
    }
}

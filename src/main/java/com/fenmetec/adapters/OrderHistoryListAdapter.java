/*
 * Shows a list of past orders, one row each with id, photo count, amount, payment code and a
 * status icon. Each ViewHolder forwards a row click, with its adapter position, to a callback
 * created in onCreateViewHolder. For an order whose status is 2, that callback finds the matching
 * order among Utilities.getPendingOrders, stores it as JSON through Utilities.setJsonString and
 * opens PaymentActivity.
 */
package com.fenmetec.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenmetec.R;
import com.fenmetec.activities.PaymentActivity;
import com.fenmetec.model.OrderHistoryModel;
import com.fenmetec.model.OrderModel;
import com.fenmetec.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryListAdapter extends RecyclerView.Adapter<OrderHistoryListAdapter.ViewHolder> {

    List<OrderHistoryModel> orderList = new ArrayList<>();
    Context context;
    public OrderHistoryListAdapter(Context context,List<OrderHistoryModel> orderList){
        this.context = context;
        // Keeps the caller's list itself in place of the empty default, so rows reflect whatever
        // that list holds when they are bound or clicked.
        this.orderList = orderList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_list_row, parent, false);

        // The callback reads orderList at click time with the position passed in, so it follows
        // the row's current place rather than the one it had when created.
        ViewHolder viewHolder = new ViewHolder(view, new ViewHolder.IMyViewHolderClicks() {
            @Override
            public void onItemClick(View caller, int position) {
                // Pending orders open the payment screen for that order. A click while the row
                // has no position (a layout update is pending) is ignored.
                if(position != RecyclerView.NO_POSITION && orderList.get(position).getStatus()==2){
                    Intent paymentIntent = new Intent(context, PaymentActivity.class);
                    List<OrderModel> orderModelList = Utilities.getPendingOrders();
                    for(OrderModel orderModel: orderModelList){
                        // Appending an empty string turns the pending order's id into text to
                        // compare with the history row's id; for example, 57 becomes "57". If
                        // several orders match, the last one is stored. If none match, nothing is
                        // stored but the payment screen still opens.
                        if((orderModel.getOrder_id()+"").equals(orderList.get(position).getOrder_id())){
                            Utilities.setJsonString(new Gson().toJson(orderModel));
                        }
                    }
                    context.startActivity(paymentIntent);
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderHistoryModel orderModel = orderList.get(position);

        holder.tvOrderId.setText(orderModel.getOrder_id());
        // With only a default branch, every is_pichabook value is bound the same way.
        switch (orderModel.getIs_pichabook()) {

            default:

                // For example, quantity 3 and amount 150 show as "3 Photos" and "150 Ksh".
                holder.tvQuantity.setText(orderModel.getQuantity() + " Photos");
                holder.tvAmount.setText(orderModel.getAmount() + " Ksh");
                //0 and 1 indicates that the order is successfully completed
                if (orderModel.getStatus() == 1 || orderModel.getStatus() == 0)
                    holder.ivOrderStatus.setImageResource(R.drawable.complete);
                // Order received and pending
                else if (orderModel.getStatus() == 2)
                    holder.ivOrderStatus.setImageResource(R.drawable.pending_2);
                // A null payment code clears the field, so a recycled row shows the hint.
                if(orderModel.getPayment_code()!= null){
                    holder.tvPaymentCode.setText(orderModel.getPayment_code());
                } else {
                    holder.tvPaymentCode.setText(null);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {

        return orderList.size();
    }
    /**
     * Finds each row's subviews once, so binding does not search the layout again, and makes the
     * whole row clickable.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvOrderId,tvQuantity,tvAmount,tvPaymentCode;
        ImageView ivOrderStatus;
        IMyViewHolderClicks iMyViewHolderClicks;
        public ViewHolder(View itemView,IMyViewHolderClicks iMyViewHolderClicks) {
            super(itemView);
            this.iMyViewHolderClicks = iMyViewHolderClicks;
            tvOrderId = (TextView) itemView.findViewById(R.id.tvOrderID);
            tvQuantity = (TextView) itemView.findViewById(R.id.tvQuantity);
            tvAmount = (TextView) itemView.findViewById(R.id.tvOrderAmount);
            tvPaymentCode = (TextView)itemView.findViewById(R.id.tvPaymentCode);
            ivOrderStatus = (ImageView) itemView.findViewById(R.id.ivOrderStatus);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while a layout update is pending. The
            // adapter's callback checks for that value before using it.
            this.iMyViewHolderClicks.onItemClick(v,getAdapterPosition());

        }
        public interface IMyViewHolderClicks {
            void onItemClick(View caller, int position);
        }

    }
}

/*
 * Shows the user's orders: first the pending orders held locally by Utilities, then the history
 * fetched from the server, added to the same list. initViews must run first because it creates the
 * adapter over orderList and attaches it to the RecyclerView. onCreate then fills the list from
 * the pending orders, and the reply handled in getOrderHistory appends the server entries; each
 * stage calls notifyDataSetChanged.
 */
package com.fenmetec.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.fenmetec.R;
import com.fenmetec.adapters.OrderHistoryListAdapter;
import com.fenmetec.model.OrderHistoryModel;
import com.fenmetec.model.OrderModel;
import com.fenmetec.utilities.Utilities;
import com.fenmetec.utilities.WebService;
import com.fenmetec.utilities.WebserviceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryActivity extends AppCompatActivity {
    RecyclerView rvOrderList;
    OrderHistoryListAdapter orderHistoryListAdapter;
    /**
     * One list is shared with the adapter. It is changed in place, never replaced, so the adapter
     * always sees the current contents.
     */
    List<OrderHistoryModel> orderList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        initViews();
        // The list is cleared before refilling so the entries appear only once.
        orderList.clear();
            List<OrderModel> orderModelList =  Utilities.getPendingOrders();
            for (OrderModel orderModel:orderModelList){
                OrderHistoryModel orderHistoryModel = new OrderHistoryModel();
                // Each local pending order is copied into a history model, with order id, quantity
                // and amount turned into strings by appending "".
                orderHistoryModel.setOrder_id(orderModel.getOrder_id()+"");
                orderHistoryModel.setIs_pichabook(orderModel.getIs_pichabook());
                orderHistoryModel.setQuantity(orderModel.getQuantity()+"");
                orderHistoryModel.setAmount(orderModel.getAmount()+"");
                // Every local entry gets status 2; server rows carry whatever status their JSON
                // supplies.
                orderHistoryModel.setStatus(2);
                orderList.add(orderHistoryModel);
            }
           orderHistoryListAdapter.notifyDataSetChanged();
        getOrderHistory();
    }

    private void getOrderHistory() {

        RequestQueue requestQueue = Utilities.getRequestQueue();

        WebService webService = WebService.getInstance(OrderHistoryActivity.this);
        webService.getUsersOrderHistory(requestQueue, new WebserviceCallback() {
            @Override
            public void onSuccess(int statusCode) {

            }

            @Override
            public void onSuccess(JSONObject response) {
                try{
                    JSONArray jsonArray = response.getJSONArray("history");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each array element is read as a string and parsed again, then Gson fills
                        // OrderHistoryModel by matching field names.
                        JSONObject orderJSON = new JSONObject(jsonArray.getString(i));
                        OrderHistoryModel orderHistoryModel = new Gson().fromJson(orderJSON.toString(), OrderHistoryModel.class);
                        // Server rows are appended after the local pending ones, so pending orders
                        // are listed first.
                        orderList.add(orderHistoryModel);
                    }
                    orderHistoryListAdapter.notifyDataSetChanged();
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int statusCode, int userId) {

            }

            @Override
            public void onFailed() {

            }
        });

    }

    private void initViews(){
        rvOrderList = (RecyclerView) findViewById(R.id.rvOrderHistory);
        orderHistoryListAdapter = new OrderHistoryListAdapter(OrderHistoryActivity.this,orderList);
        rvOrderList.setLayoutManager(new LinearLayoutManager(this));
        rvOrderList.setAdapter(orderHistoryListAdapter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow on the toolbar set as the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

}

/*
 * Turns a cached JSON array of history records into ListView rows. The constructor picks the
 * preference key by type ("historyFilterList" for "Filter", "historyList" otherwise) and converts
 * the array with Gson into historyData objects. On any failure it falls back to an empty list, so
 * getCount never sees a null list. getView then draws one record per row and adds a date header
 * wherever the buy date differs from the row above. The list is fixed once built, so callers
 * replace the adapter to show new data.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class history_adapter extends BaseAdapter{
    Activity context;
    ImageView imgImage;
    TextView txtDay,txtProduct,txtQuantity,txtAmount,txtClientIdHistory;
    SharedPreferences settings;
    List<historyData> list;

    public history_adapter(Activity context,String type) {
        this.context=context;
        if (type.equals("Filter")){
            try {
                settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
                // With no stored value the JSONArray constructor throws, which lands in the catch
                // and yields an empty list; the pass through JSONArray also rejects stored text
                // that is not an array.
                JSONArray objHistoryArr=new JSONArray(settings.getString("historyFilterList",null));
                Type collectionType = new TypeToken<List<historyData>>() {
                }.getType();
                list=new Gson().fromJson(objHistoryArr.toString(),collectionType);
            }catch (Exception ex){
                list=new ArrayList<>();
            }
        }else {
            try {
                settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
                JSONArray objHistoryArr=new JSONArray(settings.getString("historyList",null));
                Type collectionType = new TypeToken<List<historyData>>() {
                }.getType();
                list=new Gson().fromJson(objHistoryArr.toString(),collectionType);
            }catch (Exception ex){
                list=new ArrayList<>();
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused: a new row is inflated on every call. The adapter's widget
        // fields are overwritten each time, so they only ever point at the last row built.
        View rowView=convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.history_item_layout, null);
            imgImage=(ImageView)rowView.findViewById(R.id.imgImage);
            txtDay=(TextView)rowView.findViewById(R.id.txtDay);
            txtProduct=(TextView)rowView.findViewById(R.id.txtProduct);
            txtQuantity=(TextView)rowView.findViewById(R.id.txtQuantity);
            txtAmount=(TextView)rowView.findViewById(R.id.txtAmount);

            txtClientIdHistory=(TextView)rowView.findViewById(R.id.txtClientIdHistory);
            RelativeLayout layTitle=(RelativeLayout)rowView.findViewById(R.id.layTitle);

            // date header is shown only on the first row of each day
            if (position==0){
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).buyDate);
            }else {
                // The grouping relies on rows already being ordered by date. For example, dates
                // [d1, d1, d2] give headers on rows 0 and 2 only, while [d1, d2, d1] gives three
                // headers.
                if (!list.get(position-1).buyDate.equals(list.get(position).buyDate)){
                    layTitle.setVisibility(View.VISIBLE);
                    txtDay.setText(list.get(position).buyDate);
                }else {
                    layTitle.setVisibility(View.GONE);
                }

            }

            // Gold product names get the orange icon and silver ones the gray icon; any other name
            // leaves whatever image the row layout declares.
            switch (list.get(position).productName){
                case "Gold999":
                    imgImage.setImageResource(R.drawable.imgmoney_orange);
                    break;
                case "Gold995":
                    imgImage.setImageResource(R.drawable.imgmoney_orange);
                    break;
                case "Silver Chorsa":
                    imgImage.setImageResource(R.drawable.imgmoney_gray);
                    break;
                case "Silver Peti":
                    imgImage.setImageResource(R.drawable.imgmoney_gray);
                    break;
            }


            txtProduct.setText(list.get(position).productName);

            // For userType "A" the client id is appended after three spaces, so Qty "10" with
            // clientId "C5" shows "10   C5".
            if (App.userType.equals("A")){
                txtQuantity.setText(list.get(position).Qty+"   "+list.get(position).clientId);
            }else {
                txtQuantity.setText(list.get(position).Qty);
            }

            txtAmount.setText(list.get(position).buyPrice);

            // Date and time are joined by one space, so buyDate "d1" and buyTime "t1" show "d1
            // t1".
            txtClientIdHistory.setText(list.get(position).buyDate+" "+list.get(position).buyTime);

        }catch (Exception ex){}

        return rowView;
    }

    /**
     * Gson fills these fields by matching JSON keys to field names exactly, including the
     * capitalised Qty, so a renamed field silently stays null. Every value is kept as a string,
     * including quantities and prices.
     */
    public class historyData {
        public String buyId;
        public String clientId;
        public String buyDate;
        public String buyTime;
        public String productName;
        public String Qty;
        public String buyPrice;
        public String totalPrice;
    }
}

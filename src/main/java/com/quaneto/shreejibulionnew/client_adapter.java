/*
 * Shows stored clients as rows in a picker dialog and writes the chosen client into a text field.
 * The constructor reads the JSON client list saved under "clientList" in the "AppSettings"
 * preferences. With search text, it keeps entries whose client id, mobile number or user name
 * contains that text, ignoring case. With empty text, Gson maps every entry. getView draws each
 * row with a date header that appears wherever the date changes from the row above. Tapping a row
 * fills the EditText, stores the user id on it and dismisses the dialog.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class client_adapter extends BaseAdapter {
    /**
     * These views are reassigned on every getView call, so they only ever point at the most
     * recently built row.
     */
    TextView txtDay, txtClientName, txtClientMobileNumber, txtClientId, txtStatus;
    EditText txtClient;
    Activity context;
    Dialog dialog;
    List<clientData> list;
    SharedPreferences settings;

    public client_adapter(Activity context, EditText editText, Dialog dialog, String SearchText) {
        this.context = context;
        this.txtClient = editText;
        this.dialog = dialog;
        try {
            settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // Unparsable JSON throws here and is caught below, leaving an empty list.
            JSONArray objClientArr = new JSONArray(settings.getString("clientList", null));
            // Example: search "98" keeps a client whose mobile number is "9876543210" or whose id
            // is "C98".
            if (!SearchText.equals("")) {
                list = new ArrayList<>();
                for (int i = 0; i < objClientArr.length(); i++) {
                    JSONObject obj = (JSONObject) objClientArr.get(i);
                    // getString and getBoolean throw on a missing key, so a single incomplete
                    // entry sends control to the catch and empties the whole list.
                    if (obj.getString("clientId").toLowerCase().contains(SearchText.toLowerCase()) ||
                            obj.getString("mobileNo").toLowerCase().contains(SearchText.toLowerCase()) ||
                            obj.getString("UserName").toLowerCase().contains(SearchText.toLowerCase())) {
                        clientData objClass = new clientData();
                        objClass.clientId = obj.getString("clientId");
                        objClass.Date = obj.getString("Date");
                        objClass.isTrading = obj.getBoolean("isTrading");
                        objClass.mobileNo = obj.getString("mobileNo");
                        objClass.userId = obj.getString("userId");
                        objClass.UserName = obj.getString("UserName");
                        list.add(objClass);
                    }
                }
            } else {
                // Gson fills clientData by matching JSON keys to field names, so the stored keys
                // must match those names exactly.
                Type collectionType = new TypeToken<List<clientData>>() {
                }.getType();
                list = new Gson().fromJson(objClientArr.toString(), collectionType);
            }
        } catch (Exception ex) {
            // An empty list makes getCount return 0, so the dialog shows no rows instead of
            // failing.
            list = new ArrayList<clientData>();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; rows and the click handler read the list directly by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused.
            rowView = inflater.inflate(R.layout.client_item_layout, null);
            txtDay = (TextView) rowView.findViewById(R.id.txtDay);
            txtClientName = (TextView) rowView.findViewById(R.id.txtClientName);
            txtClientMobileNumber = (TextView) rowView.findViewById(R.id.txtClientMobileNumber);
            txtClientId = (TextView) rowView.findViewById(R.id.txtClientId);
            TextView txtHistoryStatus = (TextView) rowView.findViewById(R.id.txtHistoryStatus);
            TextView txtStatusTrading = (TextView) rowView.findViewById(R.id.txtStatusTrading);
            TextView txtStatusPrice = (TextView) rowView.findViewById(R.id.txtStatusPrice);
            ImageView imgRuppes = (ImageView) rowView.findViewById(R.id.imgRuppes);
            txtHistoryStatus.setVisibility(View.GONE);
            txtStatusTrading.setVisibility(View.GONE);
            txtStatusPrice.setVisibility(View.GONE);
            imgRuppes.setVisibility(View.GONE);
            RelativeLayout layTitle = (RelativeLayout) rowView.findViewById(R.id.layTitle);
            RelativeLayout layItem = (RelativeLayout) rowView.findViewById(R.id.layItem);
            // Show the date header only when the date differs from the previous row
            if (position == 0) {
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).Date);
            } else if (list.get(position - 1).Date.equals(list.get(position).Date) == false) {
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).Date);
            } else {
                layTitle.setVisibility(View.GONE);
            }
            txtClientName.setText(list.get(position).UserName);
            txtClientMobileNumber.setText(list.get(position).mobileNo);
            txtClientId.setText(list.get(position).clientId);
            // The tag carries the row position so the click handler can find its client.
            layItem.setTag(position);
            layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: the text becomes "9876543210 (C12)".
                    txtClient.setText(list.get((Integer) v.getTag()).mobileNo + " (" + list.get((Integer) v.getTag()).clientId + ")");
                    // The user id is kept as the field's tag, separate from the display text.
                    txtClient.setTag(list.get((Integer) v.getTag()).userId);
                    dialog.dismiss();
                }
            });
        } catch (Exception ex) {
        }
        return rowView;
    }

    /**
     * The field names double as the JSON keys that Gson maps.
     */
    public class clientData {
        public String Date;
        public Boolean isTrading;
        public String clientId;
        public String mobileNo;
        public String userId;
        public String UserName;
    }
}

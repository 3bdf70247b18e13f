/*
 * Turns the cached "notificationList" JSON in the "AppSettings" preferences into NotificationData
 * rows for a ListView. A date header is shown wherever a row's date differs from the row before
 * it. The constructor parses the cache once, and getView then reads the resulting list by
 * position. When App.userId is non-empty the constructor also starts UpdateNotification, which
 * calls the server, clears App.NotificationSize, marks every loaded entry as shown and writes the
 * list back under the same key. The in-memory list is therefore touched from both the UI thread
 * and a background thread.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class notification_adapter  extends BaseAdapter  {

    List<NotificationData> list;
    SharedPreferences settings;
    Context context;
    public notification_adapter(Activity context){
        this.context=context;
        try{
            settings=context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            try{
                // A missing key yields null, which fails to parse and falls to the catch, as does
                // malformed JSON; either way the adapter starts with an empty list.
                String notiList=  settings.getString("notificationList", null);
                JSONArray notiInfoArray=new JSONArray(notiList);
                Type listType = new TypeToken<List<NotificationData>>(){}.getType();
                // Gson fills NotificationData fields by matching JSON keys to field names, and
                // absent keys leave those fields null.
                list =new Gson().fromJson( notiInfoArray.toString(), listType);
            }catch(Exception ex){
                list=new ArrayList<>();
            }

            // With an empty user id the cached list is shown but never marked as seen.
            if(!App.userId.equals("")) {
                new UpdateNotification().execute();
            }
        }catch (Exception ex){
            ex.getMessage();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView=convertView;
        try {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.notification_item_layout, null);
            final RelativeLayout layTitle = (RelativeLayout) rowView.findViewById(R.id.layTitle);
            final TextView txtNotTitle = (TextView) rowView.findViewById(R.id.txtNotTitle);
            final TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
            final TextView txtDetail = (TextView) rowView.findViewById(R.id.txtDetail);
            final TextView btnAction = (TextView) rowView.findViewById(R.id.btnAction);
            final TextView txtDay = (TextView) rowView.findViewById(R.id.txtDay);

            txtNotTitle.setText(list.get(position).title);
            txtTime.setText(list.get(position).time);
            txtDetail.setText(list.get(position).description);
            btnAction.setText(list.get(position).actionName);
            // Header rule by example: dates A, A, B show the header at positions 0 and 2 and hide
            // it at 1, while dates A, B, A would show three headers, so one header per day needs
            // equal dates to be adjacent.
            if (position == 0){
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).date);
            }else if(!list.get(position - 1).date.equals(list.get(position).date)) {
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).date);
            }else{
                layTitle.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
        }
        return rowView;
    }

    public class UpdateNotification extends AsyncTask<Void, Void, Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject object=new JSONObject();
                object.put("userId",App.userId);
                ApiCall objApi=new ApiCall(context);
                // The response is ignored, so the local update below runs unless this call throws.
                objApi.ApiCall(object.toString(),"/SingleApi.svc/UpdateNotification");
                // Clears the count that the activity's fetch stores.
                App.NotificationSize=null;
                for(int i=0;i<list.size();i++){
                    list.get(i).isShow=true;
                }
                //Save Updated Data List
                JsonElement element = new Gson().toJsonTree(list, new TypeToken<List<NotificationData>>() {}.getType());
                if(element.isJsonArray()){
                    JsonArray jsonArray = element.getAsJsonArray();
                    // Overwrites the key the activity's fetch just filled, keeping the same
                    // entries but with isShow set to true.
                    settings.edit().putString("notificationList",jsonArray.toString()).commit();
                }

            }catch (Exception ex){
                ex.getMessage();
            }
            return null;

        }
    }
    /**
     * The public fields are named after the server's JSON keys, and Gson relies on those names for
     * both reading and writing. isShow is a boxed Boolean, so it is null when the key is absent.
     */
    public class NotificationData {

        public String  time;
        public String date;
        public String title;
        public String description;
        public String notificationId;
        public String actionName;
        public String notificationType;
        public Boolean isShow;

    }

}

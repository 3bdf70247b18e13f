/*
 * Shows the notifications for App.userId in a list that can be refreshed by swiping. The list is
 * cached in the "AppSettings" preferences under "notificationList". getNotificationApiData fetches
 * it and writes that key, and notification_adapter reads the key only when it is constructed, so
 * each finished fetch installs a new adapter to pick up the stored data. A refresh starts either
 * from the swipe gesture, after a one-second delay, or from the refresh button, which also opens
 * the ApiCall progress display.
 */
package com.quaneto.shreejibulionnew;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class notification_activity extends ActionBarActivity {

    /**
     * Replaced by a fresh instance after every fetch, because an adapter reads the cache only in
     * its constructor.
     */
    notification_adapter adapter;
    ListView listNotification;
    SharedPreferences settings;
    ApiCall objApi;
    SwipeRefreshLayout refreshView;
    ImageButton btnBack,btnRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        try {

            objApi=new ApiCall(notification_activity.this);
            settings=getSharedPreferences("AppSettings",MODE_PRIVATE);
            btnBack = (ImageButton) findViewById(R.id.btnBack);
            btnRefresh=(ImageButton)findViewById(R.id.btnRefresh);
            refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
            refreshView.setColorSchemeResources(R.color.redColorDC);
            listNotification = (ListView) findViewById(R.id.listNotification);
            // Built before any fetch, so the screen first shows whatever list an earlier run
            // cached.
            adapter=new notification_adapter(this);
            listNotification.setAdapter(adapter);
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RefreshContent();
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no network no task starts and no progress display is opened, so nothing
                    // is left to close.
                    if (objApi.isNetworkAvailable()) {
                        objApi.showProgress();
                        getNotificationApiData objTask = new getNotificationApiData();
                        objTask.execute();
                    } else {
                        new SnackBar(notification_activity.this, "Please check your Internet Connection!").show();
                    }
                }
            });
        }catch (Exception ex){
            ex.getMessage();
        }

    }

    /**
     * Waits 1000 ms before fetching. Without a network the swipe indicator is ended here, with
     * the same message as the button.
     */
    public void RefreshContent(){
        // The Handler binds to the main thread that calls this method, so the delayed check and
        // the task start both run there.
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (objApi.isNetworkAvailable()) {
                    getNotificationApiData objTask = new getNotificationApiData();
                    objTask.execute();
                } else {
                    refreshView.setRefreshing(false);
                    new SnackBar(notification_activity.this, "Please check your Internet Connection!").show();
                }

            }
        }, 1000);
    }

    public class getNotificationApiData extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {

                JSONObject inputJson=new JSONObject();
                inputJson.put("userId",App.userId);
                JSONObject obj=objApi.ApiCall(inputJson.toString(),"/SingleApi.svc/GetNotifications");
                // A null response, a false serStatus or a msg other than exactly "Success" each
                // leave the cached list and the count untouched.
                if(obj!=null){
                    JSONObject resultJson=obj.getJSONObject("GetNotificationsResult");
                    if(resultJson.getBoolean("serStatus")) {
                        if(resultJson.getString("msg").equals("Success")) {
                            JSONArray noti=resultJson.getJSONArray("notificationData");
                            // commit() writes synchronously on this background thread, so the new
                            // list is stored before onPostExecute builds an adapter that reads it.
                            settings.edit().putString("notificationList",noti.toString()).commit();
                            // The count is kept as a string: a three-entry array stores "3".
                            App.NotificationSize=String.valueOf(noti.length());
                        }
                    }
                }
            }catch (Exception ex){
                ex.getMessage();
            }
            // Returned on every path, failures included, so onPostExecute cannot tell them apart
            // and always rebuilds the list from the cache.
            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The new adapter rereads the cache. Its constructor also starts
                // UpdateNotification when App.userId is non-empty, and that task rewrites the same
                // key.
                adapter=new notification_adapter(notification_activity.this);
                listNotification.setAdapter(adapter);
                refreshView.setRefreshing(false);
                objApi.closeProgerss();
            }catch (Exception ex){
                ex.getMessage();
            }

        }
    }
}

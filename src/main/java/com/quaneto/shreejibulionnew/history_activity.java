/*
 * Shows the user's buy history in a list filled from a JSON array cached under "historyList" in
 * the "AppSettings" preferences, so the screen opens with whatever the last fetch stored. A swipe
 * on the refresh layout calls RefreshContent, which after a delay runs GetHistoryApiCall. That
 * task posts to the history endpoint, overwrites the cached array on a success reply, and then
 * builds a fresh history_adapter that re-reads the cache. SetUI uses a preference flag,
 * App.isHistory and App.userType to decide whether the refresh area and the filter button are
 * shown.
 */
package com.quaneto.shreejibulionnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class history_activity extends ActionBarActivity{
    ListView listHistory;
    history_adapter adapter;
    ApiCall objApi;
    SharedPreferences settings;
    ImageButton btnBack;
    TextView btnFilter;
    SwipeRefreshLayout refreshView;
    EditText txtClientNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.history_layout);
            objApi = new ApiCall(history_activity.this);
            settings = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            btnBack=(ImageButton)findViewById(R.id.btnBack);
            btnFilter=(TextView)findViewById(R.id.btnFilter);
            refreshView=(SwipeRefreshLayout)findViewById(R.id.refreshView);
            listHistory=(ListView)findViewById(R.id.listHistory);
            refreshView=(SwipeRefreshLayout)findViewById(R.id.refreshView);
            // The "History" type makes the adapter read the "historyList" key, because any type
            // other than "Filter" does.
            adapter=new history_adapter(history_activity.this,"History");
            listHistory.setAdapter(adapter);
            refreshView.setColorSchemeResources(R.color.orange);
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    RefreshContent();
                }
            });
            btnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter_frag filter= new filter_frag();
                    filter.show(getFragmentManager(),"Filter");
                    txtClientNumber=filter.txtClientNumber;
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // SetUI runs last because it changes the visibility of views found above; an exception
            // earlier in this block skips it and leaves the layout's defaults.
            SetUI();
        }catch (Exception ex){

        }
    }

    public void RefreshContent() {
        // The call starts 1000 ms after the swipe, on a Handler bound to the calling thread. With
        // no network no task runs, and the spinner is stopped here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (objApi.isNetworkAvailable()){
                    new GetHistoryApiCall().execute();
                } else {
                    refreshView.setRefreshing(false);
                }
            }
        }, 1000);
    }
    /**
     * Runs the history request off the main thread and rebuilds the list on it afterwards;
     * onPostExecute does not read the String result.
     */
    public class GetHistoryApiCall extends AsyncTask<Void,Void,String>{

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonReader=new JSONObject();
            JSONObject inputJson=new JSONObject();
            try {
                inputJson.put("userId",App.userId);
                inputJson.put("productName","A");
                // The request body is {"userId": App.userId, "productName": "A"} sent as a JSON
                // string.
                jsonReader = objApi.ApiCall(inputJson.toString(), "/SingleApi.svc/historyInfo");
                if (jsonReader!=null){
                    JSONObject getResult=jsonReader.getJSONObject("historyInfoResult");
                    if (getResult.getBoolean("serStatus")){
                        if (getResult.getString("msg").equals("Success")){
                            JSONArray objArr=getResult.getJSONArray("historyData");
                            // The cache is overwritten only when serStatus is true and msg is
                            // exactly "Success". Any other reply, a null reply or a thrown
                            // exception leaves the previous "historyList" in place.
                            settings.edit().putString("historyList",objArr.toString()).commit();
                        }
                    }
                }
                // Both paths return "Success", so onPostExecute always rebuilds the adapter and
                // stops the spinner, whether or not new data arrived.
                return "Success";
            }catch (Exception ex){
                return "Success";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A new adapter is created because history_adapter loads its list only in its
                // constructor, so notifying the old one would show stale rows.
                adapter=new history_adapter(history_activity.this,"History");
                listHistory.setAdapter(adapter);
                refreshView.setRefreshing(false);
            }catch (Exception ex){}
        }
    }

    /**
     * Shows or hides the refresh area and the filter button together. Both are visible when
     * "historyPriceSetting" is "True" and App.isHistory is set, and otherwise only when
     * App.userType is "A". For example, setting "False" with userType "B" hides both.
     */
    public void SetUI(){
        try {
            if (settings.getString("historyPriceSetting","False").equals("True")){
               if (App.isHistory){
                   refreshView.setVisibility(View.VISIBLE);
                   btnFilter.setVisibility(View.VISIBLE);
               }else {
                   if (App.userType.equals("A")){
                       refreshView.setVisibility(View.VISIBLE);
                       btnFilter.setVisibility(View.VISIBLE);
                   }
                   else {
                       refreshView.setVisibility(View.GONE);
                       btnFilter.setVisibility(View.GONE);
                   }
               }
            }else {
                if (App.userType.equals("A")){
                    refreshView.setVisibility(View.VISIBLE);
                    btnFilter.setVisibility(View.VISIBLE);
                }
                else {
                    refreshView.setVisibility(View.GONE);
                    btnFilter.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            // If reading the preference or the flags throws, the same userType rule is applied as
            // the fallback.
            if (App.userType.equals("A")){
                refreshView.setVisibility(View.VISIBLE);
                btnFilter.setVisibility(View.VISIBLE);
            }
            else {
                refreshView.setVisibility(View.GONE);
                btnFilter.setVisibility(View.GONE);
            }
        }
    }
}

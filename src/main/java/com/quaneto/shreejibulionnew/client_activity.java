/*
 * Shows a client list that can be switched to all clients or filtered by typed search text; each
 * view is produced by building a new client_activity_adapter. GetClientListApi fetches clients
 * from the server into the "clientList" preference, then rebuilds the adapter with "No" or "Yes"
 * depending on isAll. The fetch runs once at start, showing progress first, and again after a
 * swipe refresh. The search bar swaps with the search button and returns to the earlier list when
 * cancelled.
 */
package com.quaneto.shreejibulionnew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class client_activity extends ActionBarActivity {

	ListView listClient;
	ApiCall objApi;
	SharedPreferences settings;
	TextView btnViewAllClient;
	/**
	 * Set once "View All" is pressed and never reset here, so later refreshes and search cancels
	 * rebuild the adapter with "Yes".
	 */
	Boolean isAll=false;
	ImageButton btnBackClient,btnSearchCancel,btnSearch;
	SwipeRefreshLayout refreshView;
	
	RelativeLayout laySearch;
	EditText txtSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_layout);
		
		try 
		{
			btnBackClient = (ImageButton) findViewById(R.id.btnBackClient);
			btnViewAllClient = (TextView) findViewById(R.id.btnViewAllClient);
			refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
			btnSearch = (ImageButton) findViewById(R.id.btnSearch);
			btnSearchCancel = (ImageButton) findViewById(R.id.btnSearchCancel);
			laySearch = (RelativeLayout) findViewById(R.id.laySearch);
			txtSearch = (EditText) findViewById(R.id.txtSearch);
			listClient = (ListView) findViewById(R.id.listClient);
			objApi = new ApiCall(this);
			settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
			
			btnViewAllClient.setVisibility(View.VISIBLE);
			
			btnBackClient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try 
					{
						finish();
					} 
					catch (Exception e) {} 
				}
			});
			
			btnViewAllClient.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					client_activity_adapter adp = new client_activity_adapter(client_activity.this,"Yes");
	                listClient.setAdapter(adp);
	                isAll=true;
					
				}
			});
			
			// A swipe-to-refresh re-fetches the clients through RefreshContent; the spinner is
			// stopped there or in GetClientListApi.
			refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					RefreshContent();
				}
			});
			
			btnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try 
					{
						btnSearch.setVisibility(View.GONE);
						laySearch.setVisibility(View.VISIBLE);
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);	
					} 
					catch (Exception e) {} 
				}
			});

			btnSearchCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try 
					{
						btnSearch.setVisibility(View.VISIBLE);
						laySearch.setVisibility(View.GONE);
						
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtSearch.getWindowToken(),0);
						
						// Cancelling a search restores the list that was showing before it, chosen
						// by isAll.
						if(!isAll)
						{
							client_activity_adapter adp = new client_activity_adapter(client_activity.this,"No");
			                listClient.setAdapter(adp);
						}
						else
						{
							client_activity_adapter adp = new client_activity_adapter(client_activity.this,"Yes");
			                listClient.setAdapter(adp);
						}
					} 
					catch (Exception e) {} 
				}
			});
			
			txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					try 
					{
						// && binds tighter than ||, so the Enter check is one branch. For search
						// or done actions the event is never read. If neither matches and event is
						// null, the exception is caught and false is returned.
						if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
			            {
			            	SearchClient(txtSearch.getText().toString().trim());
			            	return true;
			            }
					} 
					catch (Exception e) {}

	            return false;
				}
			});
			
			objApi.showProgress();
			new GetClientListApi().execute();
		} 
		catch (Exception e) {}
	}
	
	/**
	 * Replaces the adapter with one built from the search text; isAll is left unchanged.
	 */
	private void SearchClient(String SearchText)
	{
		client_activity_adapter adp = new client_activity_adapter(client_activity.this,SearchText);
        listClient.setAdapter(adp);
	}
	
	
	/**
	 * Waits 1000 ms on the main thread before fetching. With no network the refresh spinner is
	 * stopped and no request is made.
	 */
	public void RefreshContent()
	{
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(objApi.isNetworkAvailable())
				{
					new GetClientListApi().execute();
				}
				else
				{
					refreshView.setRefreshing(false);
				}
				
			}
		}, 1000);
		
	}
	
	/**
	 * Fetches the client list with an empty JSON request and stores the returned "clientData"
	 * array under "clientList". The adapter is rebuilt in onPostExecute.
	 */
	public class GetClientListApi extends AsyncTask<Void, Void, String>
	{
		JSONObject jsonReader = new JSONObject();

		@Override
		protected String doInBackground(Void... params) {
			// The result is always "Success"; a failed or null reply simply leaves the previously
			// stored "clientList" in place.
			String result="Success";
			try {
				JSONObject inputJson = new JSONObject();

				jsonReader = objApi.ApiCall(inputJson.toString(), "/SingleApi.svc/GetClients");
				if(jsonReader!=null)
				{
					JSONObject getResult = jsonReader.getJSONObject("GetClientsResult");
					if(getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success"))
					{
						JSONArray objArr = getResult.getJSONArray("clientData");
						settings.edit().putString("clientList", objArr.toString()).commit();
					}
				}
			} 
			catch (Exception e) {} 
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try 
			{
				// The adapter is rebuilt whether or not the fetch stored new data.
				if(!isAll)
				{
					client_activity_adapter adp = new client_activity_adapter(client_activity.this,"No");
	                listClient.setAdapter(adp);
				}
				else
				{
					client_activity_adapter adp = new client_activity_adapter(client_activity.this,"Yes");
	                listClient.setAdapter(adp);
				}
			}
			catch (Exception e) 
			{
				// If rebuilding the adapter throws, the method returns before the refresh spinner
				// and progress indicator are cleared.
				return;
			}
			
			try 
			{
				refreshView.setRefreshing(false);
			}
			catch (Exception e) {}
			
			try 
			{
				// Called after both the first load and swipe refreshes, though progress is shown
				// only before the first load.
				objApi.closeProgerss();
			} 
			catch (Exception e) {}
		}
	}
}

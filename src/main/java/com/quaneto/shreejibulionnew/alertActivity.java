/*
 * Shows the user's saved price alerts in a list backed by alert_adapter, which reads the alerts
 * from the "AppSettings" preferences itself. The only control wired here is the back button, which
 * finishes the activity. Any exception during setup is caught and left unhandled.
 */
package com.quaneto.shreejibulionnew;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

public class alertActivity extends ActionBarActivity{
	ListView listAlert;
	ImageButton btnBack;
	ApiCall objApi;
	SharedPreferences settings;
	SwipeRefreshLayout refreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			setContentView(R.layout.alert_list_layout);
			objApi = new ApiCall(this);
			settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
			listAlert = (ListView) findViewById(R.id.listAlert);
			refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
			
			// The adapter loads the alert list from preferences once, in its constructor, so it
			// must be created after this activity is attached.
			alert_adapter adapter = new alert_adapter(alertActivity.this);
			listAlert.setAdapter(adapter);
			
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try 
					{
						finish();
					} 
					catch (Exception e) {} 
				}
			});
			
		} catch (Exception e) {
		}
	}
}

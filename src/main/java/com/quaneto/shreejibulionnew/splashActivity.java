/*
 * Shows the animated splash screen, restores the saved sign-in state from the "AppSettings"
 * preferences into static App fields, and then picks a start path. Without a network connection it
 * opens home_activity with Error=Yes and finishes. With a connection and Play services, it
 * registers for GCM on a background task whose onPostExecute starts getVersion. getVersion checks
 * the installed version against the server's, then either hands prg to StartInfoApi with "Splash"
 * or falls back to home_activity. The settings, gcm, regid and prg fields are shared between
 * onCreate and these tasks.
 */
package com.quaneto.shreejibulionnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONObject;

public class splashActivity extends ActionBarActivity {
	ImageView imageView;
	GoogleCloudMessaging gcm;
	SharedPreferences settings;
	/**
	 * SENDER_ID starts empty and is replaced from the gcm_sender_id resource in onCreate before
	 * registration runs; regid holds the fresh token or the cached one.
	 */
	String regid,SENDER_ID="";
	/**
	 * Request code passed to the Play services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	ApiCall objApi;
	/**
	 * Looked up only when registration finishes; getVersion sets it to 10 and then passes it on to
	 * StartInfoApi.
	 */
	ProgressBar prg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);
		// Created before the try block because the network check and both later branches depend on
		// it.
		objApi=new ApiCall(splashActivity.this);
		try {
			
			imageView = (ImageView) findViewById(R.id.imageView);
			imageView.startAnimation(AnimationUtils.loadAnimation(
					splashActivity.this, R.anim.scale_anim));
			settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
			SENDER_ID = getResources().getString(R.string.gcm_sender_id);
			 App.DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			try
			{
				
				 // A missing UserLogin key makes getString return null, so equals throws and the
				 // outer catch clears the session; only the exact string "True" restores it.
				 if (settings.getString("UserLogin", null).equals("True"))
				   {
					 // A stored but empty UserID is treated as signed out.
					 if(settings.getString("UserID", null).isEmpty()==false && !settings.getString("UserID", null).equals(null))
					 {
						 App.userId=settings.getString("UserID", null);
						 App.loginStatus=true;
						 App.userType=settings.getString("userType", null);
						 App.userPin=settings.getString("userPin", null);
					 }
					  else
						 {
							 App.userId="";
							 App.loginStatus=false;
						 } 
				   }
				   else
				   {
					    App.userId="";
					 	App.loginStatus=false;
				   }	 
			}
			catch(Exception e)
			{
				// Any failure while reading the session, including the null case above, leaves the
				// user signed out with an empty type.
				App.userId="";
				App.loginStatus=false;
				App.userType="";
			}
			
			
			// Offline, the splash skips registration and the version check and signals the problem
			// to home_activity through the Error extra.
			if(!objApi.isNetworkAvailable())
			{
				Intent home = new Intent(splashActivity.this,home_activity.class);
				home.putExtra("Error","Yes");
				startActivity(home);
				finish();
			}
			else
			{
				if (checkPlayServices()) {
		            gcm = GoogleCloudMessaging.getInstance(this);
		                registerInBackground();
		        }
				else
				{
					// Without Play services this branch copies cached profile fields into App,
					// with empty strings and false for absent keys, and starts no background task.
					try
					{
						    App.clientId=settings.getString("clientId", "");
							App.userMobileNo=settings.getString("mobileNo", "");
							App.userPin=settings.getString("userPin", "");
							App.userType=settings.getString("userType", "");
							App.firstName=settings.getString("firstName", "");
							App.lastName=settings.getString("lastName", "");
							App.city=settings.getString("city", "");
							App.isTrading=settings.getBoolean("isTrading", false);
							App.isLogin=settings.getBoolean("isLogin", false);
					
					}
					catch(Exception e2)
					{
				        
					}
				}
			}
			
			try
			{
		        // getStringExtra returns null when the launching intent carries no isNotification
		        // extra; equals then throws and the catch records "No".
		        String isNotification=getIntent().getStringExtra("isNotification");
		        if(isNotification.equals("Yes"))
		        	App.isNotification="Yes";
		        else
		        	App.isNotification="No";
				
			}
			catch(Exception e1)
			{
				App.isNotification="No";
			}
			
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * Returns true only when Play services report SUCCESS; for a user-recoverable error it first
	 * shows the platform's resolution dialog, then returns false.
	 */
	private boolean checkPlayServices() {
		try
		{
			int resultCode = GooglePlayServicesUtil
	                .isGooglePlayServicesAvailable(this);
	        if (resultCode != ConnectionResult.SUCCESS) {
	        	
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	            	 GooglePlayServicesUtil.getErrorDialog(resultCode, this,
	                         PLAY_SERVICES_RESOLUTION_REQUEST).show();
	            }
	            
	            return false;
	        }
	        return true;
		}
		catch(Exception e)
		{
			// A thrown check counts as available, so the app still goes down the registration
			// path.
			return true;
		}
       
    }
	/**
	 * Fetches a GCM id off the main thread and saves it under "regId"; on a null id or an
	 * IOException it falls back to the last stored id, which may itself be null. Both paths report
	 * "Success", so onPostExecute copies regid into App.RegId and starts the version check.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(splashActivity.this);
					}
					regid = gcm.register(SENDER_ID);
					
					if(regid!=null)
					{
						settings.edit().putString("regId", regid).commit();
					}
					else
					{
						regid = settings.getString("regId", null);
					}
					msg = "Success";

				} catch (IOException ex) {
					
					try {
						
						regid = settings.getString("regId", null);
					
					} catch (Exception e1) {
						
					}
					msg = "Success";
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				try
				{
					if(msg.equals("Success"))
					{
						App.RegId=regid;
					}
					
				}
				catch(Exception e)
				{
					
				}
				try
				{
					
					// prg is assigned here, before getVersion starts, because its doInBackground
					// reads it.
					prg=(ProgressBar) findViewById(R.id.progressBar1);
					new getVersion().execute();
					
				}
				catch(Exception ex)
				{
					
				}
				
			}
		}.execute(null, null, null);
	}
	/**
	 * Drops every dot from versionName, so "2.1.5" becomes "215"; a failed package lookup yields
	 * "1000".
	 */
	private String getAppVersion() {
        String currentAppVer = "";
        
        try {
        	PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            for (int i = 0; i <version.length(); i++) {
            	if (version.charAt(i) != '.') {
            		currentAppVer = currentAppVer + version.charAt(i);
            	}
            }
        } catch (PackageManager.NameNotFoundException e) {
        	
        	currentAppVer = "1000";
        }
        return currentAppVer;
}
	/**
	 * Tries the market scheme first and falls back to the web store URL if starting that intent
	 * throws; System.exit(0) then ends the process.
	 */
	private void getUpdateVersion()
	{
		String appPackageName = getPackageName();
		try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Exception anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
		System.exit(0);
	}
	/**
	 * Any parsed GetVersion reply yields "Success", whatever serStatus or msg hold; only a null
	 * reply or an exception yields "Exception".
	 */
	public class getVersion extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			JSONObject jsonReader = new JSONObject();
			try
			{
				prg.setProgress(10);
				JSONObject inputJson = new JSONObject();
				inputJson.put("appOs", "A");
				ApiCall objApi = new ApiCall(splashActivity.this);
				jsonReader = objApi.ApiCall(inputJson.toString(), "/SingleApi.svc/GetVersion");
				if(jsonReader!=null)
				{
					JSONObject getResult = jsonReader.getJSONObject("GetVersionResult");
					if(getResult.getBoolean("serStatus"))
					{
						if(getResult.getString("msg").equals("Success"))
						{
							// Example: local "2.1.5" parses to 215, so a server version of 216
							// opens the store, while 215 or lower simply continues.
							if(Integer.parseInt(getAppVersion()) < (getResult.getInt("version")))
							{
								getUpdateVersion();
								return "Success"; 
							}
							else
							{
								return "Success";
							}
						}
						else
						{
							return "Success";
						}
					}
					else
					{
						return "Success";
					}
					
				}
				else
				{
					return "Exception";
				}
				
			}
			catch(Exception ex)
			{
				return "Exception";
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				
				// "Success" continues startup through StartInfoApi with the "Splash" tag; anything
				// else opens home_activity with Error=Yes and finishes the splash.
				if(result.equals("Success"))
				{
					 StartInfoApi objStartInfo=new StartInfoApi(splashActivity.this);
					 objStartInfo.ApiCall(prg, "Splash");
				}
				else
				{
					
					Intent home = new Intent(splashActivity.this,home_activity.class);
					home.putExtra("Error","Yes");
					startActivity(home);
					finish();
				}

			} catch (Exception ex) {

			}
		}
	}
	
}

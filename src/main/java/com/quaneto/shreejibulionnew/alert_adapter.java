/*
 * Lists price alerts stored as JSON under "alertList" in preferences and lets the user edit an
 * alert that is not yet shown. The constructor parses the stored list; getView builds rows with
 * date group headers and remembers the tapped row in pos. ShowAlertDialog then fills an edit
 * dialog from that row. On Set, the dialog's field values are passed through shared fields
 * (ProductName, MaxDate, DisplayDate, txtAlertPrice) to UpdateAlertApiCall, which posts the change
 * to the server. On success it replaces the row, writes the whole list back to "alertList", and
 * refreshes the list.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class alert_adapter extends BaseAdapter {
	/** The context. */
    Activity context;
    
    /** SharedPreferences */
	SharedPreferences settings;
    
	/** TextView */
	TextView txtDay,txtProduct,txtEndDate,lblAlertPrice,txtStatus,txtExplAlertPrice;

	TextView lblProductNameAlert,btnCancelAlert,btnSetAlert;
	EditText txtAlertPrice;
	
	/** The list. */
	List<alertData> list;
	
	/** The ApiCall. */
	ApiCall objApi;
	
	/** Dialog */
	Dialog dialogAlert;
	
	/**
	 * Index into list of the row last tapped; the dialog and UpdateAlertApiCall both read the row
	 * at this index, so it must not change while an update is in flight.
	 */
	int pos;
	
	/**
	 * Set when the dialog opens (ProductName) or when Set is pressed (MaxDate, DisplayDate), then
	 * read by UpdateAlertApiCall in the background.
	 */
	String ProductName,MaxDate,DisplayDate;
	
	/**
	 * Instantiates a new alert adapter.
	 *
	 * @param context the context
	 */
	public alert_adapter(Activity context) {
        super();
        this.context = context;
        
        try 
        {
        	objApi = new ApiCall(context);
            settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // A missing "alertList" key yields null, which JSONArray rejects. That exception, like
            // any parse failure, falls through to the catch and leaves an empty list, so getCount
            // never sees a null list.
            JSONArray objAlertArr = new JSONArray(settings.getString("alertList", null));
    		Type collectionType = new TypeToken<List<alertData>>() {}.getType();
    		list = new Gson().fromJson(objAlertArr.toString(), collectionType);
		} 
        catch (Exception e) 
        {
        	list = new ArrayList<alertData>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		 View rowView = convertView;
		 try 
		 {
			 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         // A new row is inflated on every call; convertView is not reused.
	         rowView = inflater.inflate(R.layout.alert_list_item, null);

	         txtDay = (TextView) rowView.findViewById(R.id.txtDay);
	         txtProduct = (TextView) rowView.findViewById(R.id.txtProduct);
	         txtEndDate = (TextView) rowView.findViewById(R.id.txtEndDate);
	         lblAlertPrice = (TextView) rowView.findViewById(R.id.txtAlertPrice);
	         txtStatus = (TextView) rowView.findViewById(R.id.txtStatus);
	         
	         
	         RelativeLayout layTitle = (RelativeLayout) rowView.findViewById(R.id.layTitle);
	         RelativeLayout layItem = (RelativeLayout) rowView.findViewById(R.id.layItem);
	         
	         // Show the date header only on the first row of each date group
	         if(position==0)
	         {
	        	 layTitle.setVisibility(View.VISIBLE);
	        	 txtDay.setText(list.get(position).alertDate);
	         }
	         else if(!list.get(position-1).alertDate.equals(list.get(position).alertDate))
	         {
	        	 layTitle.setVisibility(View.VISIBLE);
	        	 txtDay.setText(list.get(position).alertDate);
	         }
	         else
	         {
	        	 layTitle.setVisibility(View.GONE);
	         }
	         
	         txtProduct.setText(list.get(position).productName);
	         txtEndDate.setText("End Date : " + list.get(position).endTime);
	         lblAlertPrice.setText(list.get(position).alertPrice);
	         
	         if(list.get(position).isShow)
	         {
	        	 txtStatus.setText("Show");
	         }
	         else
	         {
	        	 txtStatus.setText("Remain");
	         }
	         
	         // The row's index is stored on the item view so the shared click listener can recover
	         // which row was tapped.
	         layItem.setTag(position);
	         
	         layItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try 
					{
						pos = (Integer) v.getTag();
						
						// Alerts already marked isShow open no dialog; only remaining alerts can
						// be edited.
						if(!list.get(pos).isShow)
						{
							ShowAlertDialog();
						}
					} 
					catch (Exception e) 
					{
						e.getMessage();
					}
					
				}
			});
	         
		} 
		catch (Exception e) 
		{
		}
		 
		return rowView;
	}
	
	/**
	 * Builds and shows a centred, untitled, transparent-background dialog for the alert at pos. It
	 * pre-fills the dialog's price and end date and wires Cancel and Set. Set validates the price,
	 * formats the chosen date two ways, and starts the update when the network is available.
	 */
	public void ShowAlertDialog()
	{
		try 
		{
			dialogAlert = new Dialog(context);
			dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogAlert.setContentView(R.layout.alert_layout);
			WindowManager.LayoutParams wmlp = dialogAlert.getWindow().getAttributes();
	 		wmlp.gravity = Gravity.CENTER;
	 		wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialogAlert.setCanceledOnTouchOutside(false);
			dialogAlert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogAlert.show();
			
			lblProductNameAlert = (TextView) dialogAlert.findViewById(R.id.lblProductNameAlert);
			ProductName = list.get(pos).productName;
			// Product names outside these four cases leave the label with its layout text.
			switch (ProductName) {
			case "Gold999":
				lblProductNameAlert.setText("Gold 999");
				break;
			case "Gold995":
				lblProductNameAlert.setText("Gold 995");
				break;
			case "Silver Chorsa":
				lblProductNameAlert.setText("Silver Chorsa");
				break;
			case "Silver Peti":
				lblProductNameAlert.setText("Silver Peti");
				break;
			}
			
			txtAlertPrice = (EditText) dialogAlert.findViewById( R.id.txtAlertPrice );
			txtExplAlertPrice = (TextView) dialogAlert.findViewById( R.id.txtExplAlertPrice );
			
			// endTime is stored as dd/MM/yyyy
			final DatePicker datePickerEnd = (DatePicker) dialogAlert.findViewById( R.id.datePickerEnd );
			// The stored string splits into day, month and year; the month is reduced by one
			// because DatePicker months are zero-based. An endTime in any other shape throws and
			// is swallowed by the outer catch.
			datePickerEnd.updateDate(Integer.parseInt(list.get(pos).endTime.split("/")[2]), Integer.parseInt(list.get(pos).endTime.split("/")[1]) - 1, Integer.parseInt(list.get(pos).endTime.split("/")[0]));
			
			btnCancelAlert = (TextView) dialogAlert.findViewById(R.id.btnCancelAlert);
			btnSetAlert = (TextView) dialogAlert.findViewById(R.id.btnSetAlert);
			
			txtAlertPrice.setText(list.get(pos).alertPrice);
			
			btnCancelAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogAlert.dismiss();
				}
			});
			
			btnSetAlert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try 
					{
						Boolean isVal=true;
						// An empty or whitespace-only price shows the explanation text and blocks
						// the update; any non-empty price hides it again.
						if(txtAlertPrice.getText().toString().trim().equals(""))
						{
							isVal=false;
							txtExplAlertPrice.setVisibility(View.VISIBLE);
						}
						else
						{
							txtExplAlertPrice.setVisibility(View.GONE);
						}
						
						// MaxDate (MM/dd/yyyy) goes to the server, DisplayDate (dd/MM/yyyy) is stored locally
						MaxDate = new DecimalFormat("00").format(datePickerEnd.getMonth()+1) + "/" + new DecimalFormat("00").format(datePickerEnd.getDayOfMonth()) + "/" + datePickerEnd.getYear();
						// DatePicker months are zero-based, so one is added before padding; a
						// month index of 2 with day 7 gives "03" and "07".
						DisplayDate = new DecimalFormat("00").format(datePickerEnd.getDayOfMonth()) + "/" + new DecimalFormat("00").format(datePickerEnd.getMonth()+1) + "/" + datePickerEnd.getYear();
						
						if(isVal)
						{
							if(objApi.isNetworkAvailable())
							{
								new UpdateAlertApiCall().execute();
							}
							else
							{
								new SnackBar(context,"Please check your internet connection.").show();
							}
						}
					}
					catch (Exception e) 
					{
						
					}
				}
			});
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Gson maps the stored JSON fields onto these members by name, and the same names are used
	 * when the list is written back.
	 */
	public class alertData {

		/** The alert price. */
		public String alertPrice;
		
		/** The end time. */
		public String endTime;
		
		/** The product name. */
		public String productName;
		
		/** The isShow. */
		public Boolean isShow;
		
		/** The alert date. */
		public String alertDate;
		
		/** The alert Id. */
		public String alertId;
	}
	
	/**
	 * Sends the edited price, direction, end date and alert id to the UpdateAlert endpoint.
	 * Progress is shown before the request and closed afterwards. The background step returns
	 * "Success" only when the server reports success; any other outcome, including any exception,
	 * returns "Exception".
	 */
	public class UpdateAlertApiCall extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			objApi.showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject jsonReader = new JSONObject();
			// Stays "Exception" unless every step through saving the list completes.
			String result="Exception";
			try {
				JSONObject inputJson = new JSONObject();
				inputJson.put("alertPrice", txtAlertPrice.getText().toString().trim());
				
				// Direction is "up" when the alert price is above the current live rate
				JSONObject obj = new JSONObject(settings.getString("LiveRateC", null)); 
				// The direction is "up" only when the entered price is strictly above the
				// product's live rate. At a rate of 100.0, a price of 105 gives "up" and a price
				// of 100 gives "down". A product outside the four cases sends no direction.
				if(obj!=null)
				{
					
					switch (ProductName) {
					case "Silver Chorsa":
						if(Double.parseDouble(obj.getString("silverChorsa")) < Double.parseDouble(txtAlertPrice.getText().toString().trim()))
						{
							inputJson.put("direction", "up");
						}
						else
						{
							inputJson.put("direction", "down");
						}
						break;
					case "Silver Peti":
						if(Double.parseDouble(obj.getString("silverPeti")) < Double.parseDouble(txtAlertPrice.getText().toString().trim()))
						{
							inputJson.put("direction", "up");
						}
						else
						{
							inputJson.put("direction", "down");
						}
						break;
					case "Gold999":
						if(Double.parseDouble(obj.getString("gold999")) < Double.parseDouble(txtAlertPrice.getText().toString().trim()))
						{
							inputJson.put("direction", "up");
						}
						else
						{
							inputJson.put("direction", "down");
						}
						break;
					case "Gold995":
						if(Double.parseDouble(obj.getString("gold995")) < Double.parseDouble(txtAlertPrice.getText().toString().trim()))
						{
							inputJson.put("direction", "up");
						}
						else
						{
							inputJson.put("direction", "down");
						}
						break;
					}
					
				}
				else
				{
					inputJson.put("direction", "down");
				}
				
				inputJson.put("endDate", MaxDate);
				inputJson.put("alertId", list.get(pos).alertId);
				// The request goes through a fresh ApiCall instance rather than objApi; a null
				// reply leaves result as "Exception".
				jsonReader = new ApiCall(context).ApiCall(inputJson.toString(), "/Alert.svc/UpdateAlert");
				if(jsonReader!=null)
				{
					JSONObject getResult = jsonReader.getJSONObject("UpdateAlertResult");
					if(getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success"))
					{
						// A new item is built rather than changing the old one. Date, id, isShow
						// and product are copied from the old row, and only price and end time
						// take the dialog's values.
						alertData objAlert = new alertData();
						objAlert.alertDate = list.get(pos).alertDate;
						objAlert.alertId = list.get(pos).alertId;
						objAlert.alertPrice = txtAlertPrice.getText().toString().trim();
						objAlert.endTime = DisplayDate;
						objAlert.isShow = list.get(pos).isShow;
						objAlert.productName = list.get(pos).productName;
						
						list.set(pos, objAlert);
						
						// The whole list is serialised and saved, so the next adapter constructed
						// reads the edited alert.
						JsonElement element = new Gson().toJsonTree(list,new TypeToken<List<alertData>>() {}.getType());
						 
			            if(element.isJsonArray())
			            {
			            	JsonArray jsonArray = element.getAsJsonArray();
	            			settings.edit().putString("alertList", jsonArray.toString()).commit();
			            }
						result = "Success";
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
				// The progress indicator is closed before the result is checked, whichever way the
				// call went.
				objApi.closeProgerss();
			} 
			catch (Exception e) {}
			
			try 
			{
				if(result.equals("Success"))
				{
					objApi.showMessageBoxOk("Alert Updated", "Your Alert updated successfully.");
					dialogAlert.dismiss();
					// The row at pos was already replaced in the background step, so notifying
					// redraws it with the new price and date.
					notifyDataSetChanged();
				}
				else
				{
					objApi.showMessageBoxOk("Oops !", "Something went wrong please try again later.");
				}
			}
			catch (Exception e) { }
		}
	}
}

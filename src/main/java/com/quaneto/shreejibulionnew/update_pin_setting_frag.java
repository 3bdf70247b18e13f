/*
 * Dialog for changing the PIN with a verification code. It checks the three fields locally, then
 * posts pin, userId and verCode to /LoginSignUp.svc/UpdatePin on a background task. The Next
 * button starts UpdatePinApi only when online and when every field passes. The task turns the
 * reply into "Success", "Invalid" or "Error". Success updates App.userPin, clears the fields and
 * dismisses the dialog, writing no preferences and leaving login state as it was; a wrong code is
 * shown inline and other failures in a message box.
 */
package com.quaneto.shreejibulionnew;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONObject;

public class update_pin_setting_frag extends DialogFragment  {
	setFonts objFont;
	/**
	 * Used for the connectivity check and for the progress dialog and message box shown around the
	 * request.
	 */
	ApiCall objApi;
	ImageButton btnCancelUpdate,btnNextUpdate;
	EditText txtVerificationCode,txtNewPin,txtConfirmPin;
	TextView txtExpMobileVerCode,txtExpNewPin,txtExpConfirmPin;
	SharedPreferences settings;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	       Bundle savedInstanceState) {
		
	   View view = inflater.inflate(R.layout.update_pin_layout, null);
	   try
	   {

		   	objFont=new setFonts(getActivity()); 
			objApi=new ApiCall(getActivity());
			// Opened here, though the success path in this class writes nothing to it.
			settings = getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
			
			// Removes the title, fills the screen from the top, uses a transparent window
			// background and ignores taps outside the dialog.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
			wmlp.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wmlp.height=WindowManager.LayoutParams.MATCH_PARENT;
			getDialog().setCanceledOnTouchOutside(false);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			
			btnCancelUpdate=(ImageButton) view.findViewById(R.id.btnCancelUpdate);
			btnNextUpdate=(ImageButton) view.findViewById(R.id.btnNextUpdate);
			
			txtVerificationCode = (EditText) view.findViewById(R.id.txtVerificationCode);
			txtNewPin = (EditText) view.findViewById(R.id.txtNewPin);
			txtConfirmPin = (EditText) view.findViewById(R.id.txtConfirmPin);
			
			txtExpMobileVerCode = (TextView) view.findViewById(R.id.txtExpMobileVerCode);
			txtExpNewPin = (TextView) view.findViewById(R.id.txtExpNewPin);
			txtExpConfirmPin = (TextView) view.findViewById(R.id.txtExpConfirmPin);
			
			
			objFont.setEditTextFont("C", txtVerificationCode);
			objFont.setEditTextFont("C", txtNewPin);
			objFont.setEditTextFont("C", txtConfirmPin);
			// Switches the code field between the txt60 size while it has text and txt48 when it
			// is empty.
			txtVerificationCode.addTextChangedListener(new TextWatcher() {
			    
				@Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {
			           if(s.length()>0)
						{
			        	   txtVerificationCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt60));	
						}
			           else
					   {
			        	    txtVerificationCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt48));	
					   }
			    }

			    // Empty callbacks kept to satisfy the TextWatcher interface.
			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {

			    }
			});
			btnCancelUpdate.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	dismiss();
	            }
	        });
			btnNextUpdate.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	try
		        	  {
		        		  if(objApi.isNetworkAvailable()==true)
		        		  {

		        			  // No check returns early, so every label reflects its field after
		        			  // one click, and isVer stays true only if all three pass.
		        			  Boolean isVer=true;
		        			  if(txtVerificationCode.getText().toString().trim().equals(""))
		        			  {
		        				  txtExpMobileVerCode.setText("Enter verification code");
		        				  txtExpMobileVerCode.setVisibility(View.VISIBLE);
		        				  isVer=false;
		        			  }
		        			  else
		        			  {
		        				  txtExpMobileVerCode.setVisibility(View.GONE); 
		        			  }
		        			  if(txtNewPin.getText().toString().trim().equals(""))
		        			  {
		        				  txtExpNewPin.setVisibility(View.VISIBLE);
		        				  isVer=false;
		        			  }
		        			  else
		        			  {
		        				  txtExpNewPin.setVisibility(View.GONE); 
		        			  }
		        			  
		        			  // Emptiness is tested before equality, and both sides are trimmed,
		        			  // so trailing spaces never cause a mismatch.
		        			  if(txtConfirmPin.getText().toString().trim().equals(""))
		        			  {
		        				  txtExpConfirmPin.setText("Enter confirm pin");
		        				  txtExpConfirmPin.setVisibility(View.VISIBLE);
		        				  isVer=false;
		        			  }
		        			  else if(!txtNewPin.getText().toString().trim().equals(txtConfirmPin.getText().toString().trim()))
		        			  {
		        				  txtExpConfirmPin.setText("Does not match.");
		        				  txtExpConfirmPin.setVisibility(View.VISIBLE);
		        				  isVer=false;
		        			  }
		        			  else
		        			  {
		        				  // Puts the default text back for the next time the field is left
		        				  // empty.
		        				  txtExpConfirmPin.setText("Enter confirm pin");
		        				  txtExpConfirmPin.setVisibility(View.GONE);
		        			  }
		        			  
		        			  if(isVer==true)
		        			  {
		        				  new UpdatePinApi().execute();
		        			  }
		        		  }
		        		  else
		        		  {
		        			  
		        			  // Without a connection the request is skipped and a snackbar
		        			  // explains why.
		        			  new SnackBar(getActivity(), "Please check internet connection !.").show();
		        		  }
		        	  }
		        	  catch(Exception bex)
		        	  {
		        		  
		        	  }
	            }
	        });
		   
	   }
	   catch(Exception e)
	   {
		   
	   }
	   return view;
	  
	}
	/**
	 * Background request for the PIN change, returning "Success", "Invalid" or "Error" for
	 * onPostExecute to act on.
	 */
	private class UpdatePinApi extends AsyncTask<Void, Void, String>
   	{
   		
   		@Override
   		protected void onPreExecute() {
   			// Runs on the UI thread before doInBackground; the same field instance closes it
   			// afterwards.
   			objApi.showProgress();
   		}
   		@Override
   		protected String doInBackground(Void... params) {
   			JSONObject jsonReader = new JSONObject();
   			try
   			{
   				JSONObject inputJson = new JSONObject();
   				// Values are trimmed exactly as during validation, and App.userId is sent as a
   				// string.
   				inputJson.put("pin",txtNewPin.getText().toString().trim());
   				inputJson.put("userId",String.valueOf(App.userId));
   				inputJson.put("verCode",txtVerificationCode.getText().toString().trim());
   				
   				// This local ApiCall only performs the request, separate from the field that holds
   				// the progress dialog.
   				ApiCall objApi = new ApiCall(getActivity());
   				jsonReader = objApi.ApiCall(inputJson.toString(), "/LoginSignUp.svc/UpdatePin");
   				if(jsonReader!=null)
   				{
   					JSONObject getResult = jsonReader.getJSONObject("UpdatePinResult");
   					// A true serStatus with a msg other than "Success" still counts as a generic
   					// error.
   					if(getResult.getBoolean("serStatus"))
   					{
   						if(getResult.getString("msg").equals("Success"))
   						{
   							return "Success";
   						}
   						else
   						{
   							return "Error";
   						}
   					}
   					else
   					{
   						// the server refuses a wrong verification code
   						return getResult.getString("msg").equals("Invalid") ? "Invalid" : "Error";
   					}
   					
   				}
   				else
   				{
   					// A null reply is reported as a generic error.
   					return "Error";
   				}
   				
   			}
   			catch(Exception ex)
   			{
   				return "Error";
   			}
   			
   		}

   		@Override
   		protected void onPostExecute(String result) {
   			try {
   				   // Kept in its own try so a failure while closing does not skip handling the
   				   // result.
   				   objApi.closeProgerss();
   				  
   			} catch (Exception e) {
   				
   			}
   			try
   			{
   				if(result.equals("Success"))
   				{
   					// Read before the fields are cleared, since clearing first would leave it
   					// empty.
   					App.userPin=txtNewPin.getText().toString().trim();
   					txtVerificationCode.setText("");
   					txtNewPin.setText("");
   					txtConfirmPin.setText("");
   	   				// Success closes the dialog; the other outcomes keep it open for another try.
   	   				dismiss();
   					
   					
   				}
   				else if(result.equals("Invalid"))
   				{
   					// A wrong code is reported inline under the code field, with the inputs left
   					// unchanged.
   					txtExpMobileVerCode.setText("Verification code does not match.");
   					txtExpMobileVerCode.setVisibility(View.VISIBLE);
   				}
   				else
   				{  
   					// Null replies, parsing exceptions and unexpected messages all end in this
   					// box.
   					objApi.showMessageBoxOk("Error", "Something went wrong please try again latter.");
   				}
   				
   			}
   			catch(Exception e)
   			{
   				
   			}
   			
   		}
   	}
}

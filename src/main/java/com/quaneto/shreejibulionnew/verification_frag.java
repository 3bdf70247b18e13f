/*
 * Shows a dialog where the user types a verification code, then sends the sign-up details held in
 * App's static fields plus that code to the SignUp endpoint, or asks the Verification endpoint to
 * resend a code. onCreateView wires the views, and the confirm and resend clicks start
 * InsertUserDetail and getVerificationApi. Each task shows objApi's progress dialog, turns the
 * server JSON into a status string off the UI thread, then closes progress and reports the outcome
 * on the UI thread. A successful sign-up stores the user id and a login flag in the "AppSettings"
 * preferences and then calls StartInfoApi.
 */
package com.quaneto.shreejibulionnew;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONObject;

public class verification_frag extends DialogFragment {
    ImageButton btnCancelVerity,btnRightVerify;
    EditText txtVerificationCode;
    TextView txtExpVerCode,btnResend;
    /**
     * Created in onCreateView, so the listeners and tasks below depend on that method having run
     * first.
     */
    setFonts objFont;
    /**
     * Owns the progress and message dialogs used by both tasks; the background calls build their
     * own ApiCall instances instead.
     */
    ApiCall objApi;
    SharedPreferences settings;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.verification_code_layout,null);
        try {
            objFont=new setFonts(getActivity());
            objApi=new ApiCall(getActivity());
            // The same preferences file that InsertUserDetail writes the login details into.
            settings =getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // A touch outside the dialog does not dismiss it, so the cancel button is the dialog's
            // own way out.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            btnCancelVerity=(ImageButton)view.findViewById(R.id.btnCancelVerity);
            btnRightVerify=(ImageButton)view.findViewById(R.id.btnRightVerify);
            txtVerificationCode=(EditText)view.findViewById(R.id.txtVerificationCode);
            txtExpVerCode=(TextView)view.findViewById(R.id.txtExpVerCode);
            btnResend=(TextView)view.findViewById(R.id.btnResend);
            objFont.setEditTextFont("C",txtVerificationCode);

            btnCancelVerity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnRightVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input that is empty or only whitespace shows an error and sends no request,
                    // so a blank code never reaches the server.
                    if(!txtVerificationCode.getText().toString().trim().equals(""))
                    {
                        // the server checks the code with the sign-up
                        txtExpVerCode.setVisibility(View.GONE);
                        new InsertUserDetail().execute();
                    }
                    else
                    {
                        txtExpVerCode.setText("Enter verification code.");
                        txtExpVerCode.setVisibility(View.VISIBLE);
                    }
                }
            });

            btnResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new getVerificationApi().execute();
                }
            });

        }catch (Exception ex){}
        return view;
    }


    /**
     * Its result string is one of "Success", "Invalid" or "Exception", and onPostExecute branches
     * on exactly these three.
     */
    public class InsertUserDetail extends AsyncTask<Void,Void,String>{
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            // Starts as "Exception" so that any exception thrown before a later assignment, such
            // as a missing JSON key, returns this value.
            String Result="Exception";
            try {
                JSONObject jsonParam =new JSONObject();
                jsonParam.put("mobileNo", App.userMobileNo);
                jsonParam.put("deviceId",App.DeviceID);
                jsonParam.put("pin",App.userPin);
                jsonParam.put("firstName",App.firstName);
                jsonParam.put("lastName",App.lastName);
                jsonParam.put("city",App.city);
                // Trimmed the same way as the non-empty check in the click handler, so the code
                // that was checked is the code that is sent.
                jsonParam.put("verCode",txtVerificationCode.getText().toString().trim());

                ApiCall objapi=new ApiCall(getActivity());
                jsonReader=objapi.ApiCall(jsonParam.toString(),"/LoginSignUp.svc/SignUp");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("SignUpResult");
                    // Both conditions are needed: if serStatus is true but msg is, say, "Failed",
                    // the else branch runs.
                    if(getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success"))
                    {
                        App.userId=getResult.getString("userId");
                        //save user login detail in preferences
                        settings.edit().putString("UserLogin", "True").commit();
                        settings.edit().putString("UserID",String.valueOf(App.userId)).commit();
                        settings.edit().putString("userMobileNo",App.userMobileNo).commit();
                        Result="Success";
                    }
                    else
                    {
                        // Only a msg of exactly "Invalid" maps to "Invalid", which shows the
                        // mismatch text; any other failure message becomes the generic
                        // "Exception".
                        Result=getResult.getString("msg").equals("Invalid") ? "Invalid" : "Exception";
                    }
                }
                else
                {
                    Result="Exception";
                }
            }catch (Exception ex){}

            return Result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Kept in its own try so that a failure while closing the progress dialog does not
                // stop the result from being shown.
                objApi.closeProgerss();
            }catch (Exception ex){}
            try {
                if(s.equals("Success"))
                {
                    // Only a "Success" result reaches StartInfoApi; this dialog itself is not
                    // dismissed here.
                    new StartInfoApi(getActivity()).ApiCall(null,"SignIn");
                }
                else if(s.equals("Invalid"))
                {
                    // A wrong code keeps the dialog open with an inline message, so the user can
                    // edit the code and press confirm again.
                    txtExpVerCode.setText("Verification code does not match.");
                    txtExpVerCode.setVisibility(View.VISIBLE);
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }catch (Exception ex){}

        }
    }


    /**
     * Asks the server to send a fresh code for App.userMobileNo; the result is only "Success" or
     * "Exception", with no separate invalid case.
     */
    private class getVerificationApi extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String Result="Exception";
            try {
                JSONObject jsonParam =new JSONObject();
                jsonParam.put("mobileNo", App.userMobileNo);
                jsonParam.put("verFor","P");

                ApiCall objapi=new ApiCall(getActivity());
                jsonReader=objapi.ApiCall(jsonParam.toString(),"/LoginSignUp.svc/Verification");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("VerificationResult");
                    if(getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success"))
                    {
                        Result="Success";
                    }
                    else
                    {
                        Result="Exception";
                    }
                }
                else
                {
                    Result="Exception";
                }
            }catch (Exception ex){}

            // A null response, a failed status or any parse exception all give "Exception", which
            // leads to the generic error box.
            return Result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                objApi.closeProgerss();
            }catch (Exception ex){}
            try {
                if(s.equals("Success"))
                {
                    objApi.showMessageBox("Successful","Verification code resent successfully.","OK","",false);
                    // Must come after showMessageBox, which is expected to set btnYes and
                    // msgDialog; the listener then just closes that message box.
                    objApi.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            objApi.msgDialog.dismiss();
                        }
                    });
                }
                else
                {
                    objApi.showMessageBoxOk("Error","Something went wrong try again later.");
                }
            }catch (Exception ex){}
        }
    }
}

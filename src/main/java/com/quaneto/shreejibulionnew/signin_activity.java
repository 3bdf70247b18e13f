/*
 * Runs the sign-in screen. The mobile number and PIN fields are checked on the device first, then
 * AsyncTask inner classes call the LoginSignUp service and pick the next step from the returned
 * msg string. A known user is saved to SharedPreferences and to App's static fields before
 * StartInfoApi is called. An unknown number leads to a yes/no prompt, then the profile dialog,
 * then a verification-code request that opens verification_frag. The forgot-PIN path chains
 * getUserId into getVerificationForgotApi and then update_pin_frag, with one progress indicator
 * spanning both requests.
 */
package com.quaneto.shreejibulionnew;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONObject;

public class signin_activity extends ActionBarActivity {

    /**
     * Views from signin_layout, bound in onCreate; txtFirstName, txtLastName and txtCity belong to
     * the profile dialog and stay null until ShowProfileDialog runs.
     */
    EditText txtMobileNo, txtPin,txtFirstName, txtLastName, txtCity;
    TextView txtExplanation, txtExplanationPin, btnSkip;
    Button btnNext, btnForgotPin;
    ImageButton btnCancel;

    //region Variable
    setFonts objFont;
    /**
     * Kept as a field so the profile dialog's cancel listener can dismiss the dialog created in
     * ShowProfileDialog.
     */
    Dialog ProfileDialog;
    /**
     * This instance owns the UI side shared by every task: the network check, the progress
     * indicator, and the message box with its btnYes, btnNo and msgDialog members. Each background
     * request builds its own ApiCall instead.
     */
    ApiCall objApi;
    /**
     * Private "AppSettings" preferences: skipSetting is read by the skip button, and UserLogin,
     * UserID and userType are written after a successful login.
     */
    SharedPreferences settings;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, otherwise the lookups find no views.
        setContentView(R.layout.signin_layout);

        // All setup sits in one try, so an exception at any step stops the remaining listeners
        // from being attached and shows nothing to the user.
        try {
            //region Variables
            settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
            objApi = new ApiCall(this);
            objFont = new setFonts(this);
            //endregion

            //region init
            btnCancel = (ImageButton) findViewById(R.id.btnCancel);
            btnNext = (Button) findViewById(R.id.btnNext);

            // Handle Cancel Event
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            txtMobileNo = (EditText) findViewById(R.id.txtMobileNo);
            txtPin = (EditText) findViewById(R.id.txtPin);
            btnForgotPin = (Button) findViewById(R.id.btnForgotPin);

            // set font
            objFont.setEditTextFont("C", txtMobileNo);
            objFont.setEditTextFont("C", txtPin);
            objFont.setButtonTextFont("C", btnForgotPin);
            //endregion

            //region Event Declaration
            txtExplanationPin = (TextView)findViewById(R.id.txtExplanationPin) ;
            txtExplanation = (TextView) findViewById(R.id.txtExplanation);
            btnSkip = (TextView) findViewById(R.id.btnSkip);

            //check text change
            txtMobileNo.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Typing the first digit (length 1) hides the explanation and enlarges the
                    // text to txt60. Clearing back to length 0 shrinks it to txt48, but the
                    // explanation stays hidden until Next shows it again.
                    if (s.length() > 0) {
                        txtExplanation.setVisibility(View.GONE);
                        // getDimension already returns pixels, so the size must be applied with
                        // COMPLEX_UNIT_PX to avoid being scaled a second time.
                        txtMobileNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.txt60));
                    } else {
                        txtMobileNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.txt48));
                    }
                }
            });

            //check text change
            txtPin.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {

                }

                public void beforeTextChanged(CharSequence s,
                                              int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Same rule as the mobile field: a non-empty PIN hides its explanation and
                    // uses the larger size.
                    if (s.length() > 0) {
                        txtExplanationPin.setVisibility(View.GONE);
                        txtPin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.txt60));
                    } else {
                        txtPin.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimension(R.dimen.txt48));
                    }
                }
            });

            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            //Handle Click Event
            btnNext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked before any field, so when offline the snackbar
                    // appears even if both fields are empty.
                    if (objApi.isNetworkAvailable()) // Check Internet connection
                    {
                        // Both checks below always run, so one tap can show the mobile and the PIN
                        // messages together.
                        Boolean isVer = true;

                        // Check Text box are blank or not.
                        if (txtMobileNo.getText().toString().trim().equals("")) {
                            txtExplanation.setText("Enter Mobile number");
                            txtExplanation.setVisibility(View.VISIBLE);
                            isVer = false;
                        }

                        // check pin is entered?
                        if (txtPin.getText().toString().trim().equals("")) {
                            // The trim above means a PIN made only of spaces counts as blank.
                            txtExplanationPin.setText("Enter PIN");
                            txtExplanationPin.setVisibility(View.VISIBLE);
                            isVer = false;
                        }

                        if (isVer) {
                            // An AsyncTask instance can be executed only once, so a new one is
                            // created on each valid tap.
                            new checkLoginApi().execute();
                        }
                    } else {
                        // show internet error
                        new SnackBar(signin_activity.this, "Please check internet connection !.").show();
                    }
                }
            });

            // Handle Forgot Pin Event
            btnForgotPin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forgot-PIN needs only the mobile number; the PIN field is not checked on
                    // this path.
                    if (objApi.isNetworkAvailable()) // Check internet connection
                    {
                        // check mobile number is blank?
                        if (!txtMobileNo.getText().toString().trim().equals("")) {
                            // Get user id from api
                            new getUserId().execute();

                        } else {
                            txtExplanation.setText("Enter Mobile number");
                            txtExplanation.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // show internet error
                        new SnackBar(signin_activity.this, "Please check internet connection !.").show();
                    }
                }
            });

            //Skip login
            btnSkip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // check skip setting
                        if (settings.getString("skipSetting", "False").equals("True")) {
                            Intent in = new Intent(signin_activity.this, dashboard_without_activity.class);
                            in.putExtra("Flag", "Dashboard");
                            // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the
                            // dashboard cannot return to this screen.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(in);

                            finish();
                        } else {
                            objApi.showMessageBoxOk("Privilege", "Please contact admin.");
                        }
                    } catch (Exception ex) {

                    }
                }
            });
            //endregion

        } catch (Exception ex) {

        }
    }

    //region Profile Dialog Event
    public void ShowProfileDialog() {
        try {
            // A new dialog is built on every call and replaces the one held in the field.
            ProfileDialog = new Dialog(this);
            ProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProfileDialog.setContentView(R.layout.profile_update_layout);

            WindowManager.LayoutParams wmlp = ProfileDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // Touching outside does not close the dialog, so the user has to leave through
            // btnCancelProfile or btnApplyProfile.
            ProfileDialog.setCanceledOnTouchOutside(false);
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            ProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ProfileDialog.show();

            //region Init
            txtFirstName = (EditText) ProfileDialog.findViewById(R.id.txtFirstName);
            // Declared final so the apply listener below can read these views.
            final TextView txtExpFirstName = (TextView) ProfileDialog.findViewById(R.id.txtExpFirstName);
            txtLastName = (EditText) ProfileDialog.findViewById(R.id.txtLastName);
            final TextView txtExpLastName = (TextView) ProfileDialog.findViewById(R.id.txtExpLastName);
            txtCity = (EditText) ProfileDialog.findViewById(R.id.txtCity);
            final TextView txtExpCity = (TextView) ProfileDialog.findViewById(R.id.txtExpCity);

            TextView txtView = (TextView) ProfileDialog.findViewById(R.id.view);
            txtView.setText("Profile");

            final TextView btnCancelProfile = (TextView) ProfileDialog.findViewById(R.id.btnCancelProfile);
            TextView btnApplyProfile = (TextView) ProfileDialog.findViewById(R.id.btnApplyProfile);

            btnCancelProfile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancelling the profile also clears both sign-in fields, so the user starts
                    // over from an empty form.
                    ProfileDialog.dismiss();
                    txtMobileNo.setText("");
                    txtPin.setText("");
                }
            });

            btnApplyProfile.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Each field is checked on its own and its message is shown or hidden. For
                        // example, with first name filled and city blank, only txtExpCity is
                        // visible and no request is sent.
                        Boolean isVal = true;
                        if (txtFirstName.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExpFirstName.setVisibility(View.VISIBLE);
                        } else {
                            txtExpFirstName.setVisibility(View.GONE);
                        }

                        if (txtLastName.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExpLastName.setVisibility(View.VISIBLE);
                        } else {
                            txtExpLastName.setVisibility(View.GONE);
                        }

                        if (txtCity.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExpCity.setVisibility(View.VISIBLE);
                        } else {
                            txtExpCity.setVisibility(View.GONE);
                        }

                        if (isVal) {
                            // Trimmed values are stored on App before the request; the
                            // verification call itself sends only the mobile number and verFor.
                            App.firstName = txtFirstName.getText().toString().trim();
                            App.lastName = txtLastName.getText().toString().trim();
                            App.city = txtCity.getText().toString().trim();
                            new getVerificationApi().execute();
                        }

                    } catch (Exception ex) {

                    }
                }
            });
            //endregion

        } catch (Exception ex) {

        }
    }
    //endregion

    //region API Event
    //Get User Details if exists
    public class checkLoginApi extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Opened here and closed in onPostExecute on every branch except Success, which passes
            // control to StartInfoApi without closing it.
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            JSONObject jsonReader = new JSONObject();
            // The default is "Exception", and any exception in the try keeps the last assigned
            // value. For example, a reply without a CheckLoginResult object throws at
            // getJSONObject, the result stays "Exception", and the error box is shown.
            result = "Exception";
            try {

                JSONObject jParameter = new JSONObject();
                jParameter.put("mobileNo", txtMobileNo.getText().toString());
                jParameter.put("pin", txtPin.getText().toString().trim());
                // The call returns a JSONObject, or null when no usable reply came back, which the
                // check below maps to "Exception".
                jsonReader = new ApiCall(signin_activity.this).ApiCall(jParameter.toString(), "/LoginSignUp.svc/CheckLogin");

                if (jsonReader != null) {
                    JSONObject jsonReaderObj = jsonReader.getJSONObject("CheckLoginResult");

                    // Success needs both serStatus true and msg "Success". Any other msg, such as
                    // "Invalid" or "New", is returned unchanged so onPostExecute can choose the
                    // branch.
                    if (jsonReaderObj.getBoolean("serStatus") && jsonReaderObj.getString("msg").equals("Success")) {
                        App.userId = jsonReaderObj.getString("userId");
                        // the server has checked the PIN
                        App.userPin = txtPin.getText().toString().trim();
                        App.userType = jsonReaderObj.getString("loginType");
                        result = jsonReaderObj.getString("msg");

                    } else {
                        result = jsonReaderObj.getString("msg");
                    }
                } else {
                    result = "Exception";
                }
            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // "Success" and "Invalid" share one case and are then split by the if below.
                switch (result) {
                    case "Success":
                    case "Invalid":
                        // the server has checked the PIN: "Invalid" is a wrong one
                        if (result.equals("Success")) {
                            // save user status
                            settings.edit().putString("UserLogin", "True").commit();

                            // save user detail
                            settings.edit().putString("UserID",App.userId).commit();
                            settings.edit().putString("userType",App.userType).commit();

                            // The three preference writes above each call commit, which writes
                            // synchronously. Then the login flag is set and StartInfoApi is
                            // started with the "SignIn" tag.
                            App.loginStatus = true;
                            StartInfoApi objStartInfo =new StartInfoApi(signin_activity.this);
                            objStartInfo.ApiCall(null,"SignIn");
                        } else {
                            // On a wrong PIN only the PIN is cleared, and the mobile number stays
                            // for the next attempt.
                            objApi.closeProgerss();
                            txtPin.setText("");
                            txtExplanationPin.setText("Enter Valid PIN");
                            txtExplanationPin.setVisibility(View.VISIBLE);
                        }
                        break;

                    case "New":
                        try {
                            objApi.closeProgerss();
                        } catch (Exception ex) {
                        }

                        // The listeners are attached to objApi's buttons after the box is shown,
                        // and they decide what Yes and No do.
                        objApi.showMessageBox("Hello, User", "Would you like to register?", "Yes", "No", true);
                        objApi.btnYes.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                objApi.msgDialog.dismiss();
                                // Mobile number and PIN are copied to App here because the profile
                                // dialog collects only name and city.
                                App.userMobileNo = txtMobileNo.getText().toString().trim();
                                App.userPin = txtPin.getText().toString().trim();
                                ShowProfileDialog();
                            }
                        });

                        objApi.btnNo.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                objApi.msgDialog.dismiss();
                                txtMobileNo.setText("");
                                txtPin.setText("");
                            }
                        });
                        break;

                    // "Exception" and any unrecognised msg both end with the generic error box.
                    case "Exception":
                    default:
                        try {
                            objApi.closeProgerss();
                        } catch (Exception ex) {
                        }

                        objApi.showMessageBoxOk("Error", "Something went wrong please try again latter.");

                        break;
                }
            } catch (Exception ex) {

            }
        }
    }

    //region Get Verification Code
    private class getVerificationApi extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // The progress indicator is closed in onPostExecute whatever the result.
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {

            JSONObject jsonReader = new JSONObject();
            String result = "Exception";
            try {
                // request a verification code for the mobile number
                JSONObject jParameter = new JSONObject();
                jParameter.put("mobileNo", txtMobileNo.getText().toString().trim());
                // The same mobileNo and verFor pair is sent by getVerificationForgotApi; only the
                // follow-up screen differs.
                jParameter.put("verFor", "P");

                jsonReader = new ApiCall(signin_activity.this).ApiCall(jParameter.toString(), "/LoginSignUp.svc/Verification");

                if (jsonReader != null) {
                    JSONObject jsonReaderVerify = jsonReader.getJSONObject("VerificationResult");

                    // Only a reply with serStatus true and msg "Success" counts; every other reply
                    // collapses to "Exception" and a generic error.
                    if (jsonReaderVerify.getBoolean("serStatus") && jsonReaderVerify.getString("msg").equals("Success")) {
                        result = "Success";
                    } else {
                        result = "Exception";
                    }
                } else {
                    result = "Exception";
                }
            } catch (Exception ex) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                objApi.closeProgerss();
            } catch (Exception ex) {

            }

            try {
                if (result.equals("Success")) {
                    // Only the OK button is labelled. Its listener, set next, opens the
                    // verification screen once the box is dismissed.
                    objApi.showMessageBox("Successful", "Verification code sent successfully. Please enter verification code for verify.", "OK", "", false);
                    objApi.btnYes.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            objApi.msgDialog.dismiss();
                            // A new fragment instance is shown on each tap through the activity's
                            // fragment manager.
                            verification_frag chekDialog = new verification_frag();
                            chekDialog.show(getFragmentManager(), "Verification");
                        }
                    });
                } else {
                    objApi.showMessageBoxOk("Error", "Something went wrong try again later.");
                }
            } catch (Exception ex) {

            }

        }
    }

    /**
     * Has no onPreExecute because it is started from getUserId's onPostExecute while that task's
     * progress indicator is still showing. It is closed at the start of onPostExecute below.
     */
    private class getVerificationForgotApi extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            JSONObject jsonReader = new JSONObject();
            String result = "Exception";
            try {
                // request a verification code for the mobile number
                JSONObject jParameter = new JSONObject();
                jParameter.put("mobileNo", txtMobileNo.getText().toString().trim());
                jParameter.put("verFor", "P");

                // Same request as getVerificationApi; success here leads to update_pin_frag
                // instead of verification_frag.
                jsonReader = new ApiCall(signin_activity.this).ApiCall(jParameter.toString(), "/LoginSignUp.svc/Verification");
                if (jsonReader != null) {
                    JSONObject jsonReaderVerify = jsonReader.getJSONObject("VerificationResult");

                    if (jsonReaderVerify.getBoolean("serStatus") && jsonReaderVerify.getString("msg").equals("Success")) {
                        result = "Success";
                    } else {
                        result = "Exception";
                    }
                } else {
                    result = "Exception";
                }
            } catch (Exception ex) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                objApi.closeProgerss();
            } catch (Exception ex) {

            }

            try {
                if (result.equals("Success")) {
                    objApi.showMessageBox("Successful", "Verification code sent successfully.", "OK", "", false);
                    objApi.btnYes.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            objApi.msgDialog.dismiss();
                            // The PIN-update fragment is shown only after the user dismisses the
                            // success box.
                            update_pin_frag updPin = new update_pin_frag();
                            updPin.show(getFragmentManager(), "Update Pin");
                        }
                    });

                } else {
                    objApi.showMessageBoxOk("Error", "Something went wrong try again later.");
                }
            } catch (Exception ex) {

            }

        }
    }
    //endregion

    // Get User Detail for change pin.

    private class getUserId extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            JSONObject jsonReader = new JSONObject();
            result = "Exception";
            try {

                JSONObject jParameter = new JSONObject();
                // This lookup reuses the CheckLogin endpoint with a mobileOrEmail key and no PIN,
                // and sends the mobile text untrimmed.
                jParameter.put("mobileOrEmail", txtMobileNo.getText().toString());
                jsonReader = new ApiCall(signin_activity.this).ApiCall(jParameter.toString(), "/LoginSignUp.svc/CheckLogin");

                if (jsonReader != null) {
                    JSONObject jsonReaderObj = jsonReader.getJSONObject("CheckLoginResult");
                    if (jsonReaderObj.getBoolean("serStatus") && jsonReaderObj.getString("msg").equals("Success")) {
                        App.userId = jsonReaderObj.getString("userId");
                        App.userType = jsonReaderObj.getString("loginType");
                        // On success, userId and userType are stored on App but not in
                        // SharedPreferences, so no login state is saved on this path.
                        result = jsonReaderObj.getString("msg");
                    } else {
                        result = jsonReaderObj.getString("msg");
                    }
                } else {
                    result = "Exception";
                }


            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Only "Success", "New" and "Exception" have cases; any other msg shows no message
                // here.
                switch (result) {
                    case "Success":
                        // The progress indicator is left open on purpose, so one indicator covers
                        // both the lookup and the verification request.
                        new getVerificationForgotApi().execute();
                        break;

                    case "New":
                        try {
                            objApi.closeProgerss();
                        } catch (Exception ex) {
                        }
                        objApi.showMessageBoxOk("Not Exists", "Mobile number not exists please enter correct mobile number");
                        break;

                    case "Exception":
                        try {
                            objApi.closeProgerss();
                        } catch (Exception ex) {
                        }
                        objApi.showMessageBoxOk("Error", "Something went wrong please try again latter.");

                        break;
                }
            } catch (Exception ex) {
            }
        }
    }
    //endregion
}

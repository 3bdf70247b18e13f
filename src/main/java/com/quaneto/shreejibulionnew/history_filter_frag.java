/*
 * Shows the filtered history as a full-screen dialog and lets the user email it. onCreateView
 * sizes the dialog window, fills the list with a "Filter" history_adapter that reads
 * "historyFilterList", and shows the stored "Total". The send button opens a second, centred
 * dialog only when that cached list is non-empty. That dialog's send button checks that an address
 * was typed and, with network available, runs SendEmailApiCall, which posts the same cached list
 * with the address and App.clientId. The email dialog stays open until the server reports success,
 * so a failed send can be retried.
 */
package com.quaneto.shreejibulionnew;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class history_filter_frag extends DialogFragment{
    ListView listHistory;
    TextView txtTotal,btnSend;
    ApiCall objApi;
    Dialog dialogEmail;
    EditText txtEmailHistory;
    TextView btnCancelEmail,btnSendEmail,txtExplEmail;
    SharedPreferences settings;
    history_adapter adapter;
    ImageView imgRs;
    ImageButton btnBack;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated before the try, so a view is still returned, possibly only partly
        // wired, if the setup below throws.
        View view=inflater.inflate(R.layout.history_filter_layout,null);
        try{
            settings=getActivity().getSharedPreferences("AppSettings",Context.MODE_PRIVATE);

            // The title feature must be removed before the dialog gets its content, and a
            // DialogFragment installs the returned view only after onCreateView, so this call has
            // to happen here.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            // TOP gravity with MATCH_PARENT width and height makes the dialog cover the screen.
            // The transparent background drops the default dialog frame, so only the layout's own
            // background shows.
            wmlp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Touches outside are ignored, so the back button in the layout is the way to close
            // the dialog.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            objApi=new ApiCall(getActivity());
            settings=getActivity().getSharedPreferences("AppSettings",Context.MODE_PRIVATE);



            btnBack=(ImageButton)view.findViewById(R.id.btnBackFilter);
            listHistory=(ListView)view.findViewById(R.id.listHistory);
            imgRs=(ImageView)view.findViewById(R.id.imgRs);
            txtTotal=(TextView)view.findViewById(R.id.txtTotal);
            btnSend=(TextView)view.findViewById(R.id.btnSend);
            adapter=new history_adapter(getActivity(),"Filter");
            listHistory.setAdapter(adapter);

            // SumAmount only shows the precomputed "Total" preference; it does not add up the rows
            // in the list.
            SumAmount();

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The cached list is re-read on each click rather than taken from the
                        // adapter. An absent key throws, and the click then does nothing.
                        JSONArray objHistoryArr=new JSONArray(settings.getString("historyFilterList",null));
                        if (objHistoryArr!=null&&objHistoryArr.length()>0){
                            ShowEmailDialog();
                        }
                    }catch (Exception ex){}
                }
            });
        }catch (Exception ex){}
        return view;
    }

    /**
     * Shows "0.00" when no "Total" is stored. If reading the preference throws, for example
     * because the stored value is not a string, the total and the currency icon are hidden
     * instead.
     */
    public void SumAmount(){
        try {
            txtTotal.setVisibility(View.VISIBLE);
            imgRs.setVisibility(View.VISIBLE);
            txtTotal.setText(settings.getString("Total","0.00"));
        }catch (Exception ex){
            txtTotal.setVisibility(View.GONE);
            imgRs.setVisibility(View.GONE);
        }
    }

    public void ShowEmailDialog(){
        try {
            // A new Dialog is built on every call, so dialogEmail and the listeners below always
            // belong to the newest one.
            dialogEmail=new Dialog(getActivity());
            dialogEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogEmail.setContentView(R.layout.history_mail_layout);

            WindowManager.LayoutParams wmlp = dialogEmail.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER;
            wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogEmail.setCanceledOnTouchOutside(false);
            dialogEmail.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogEmail.show();

            txtEmailHistory=(EditText)dialogEmail.findViewById(R.id.txtEmailHistory);
            btnCancelEmail=(TextView)dialogEmail.findViewById(R.id.btnCancelEmail);
            btnSendEmail=(TextView)dialogEmail.findViewById(R.id.btnSendEmail);
            txtExplEmail=(TextView)dialogEmail.findViewById(R.id.txtExplEmail);
            btnCancelEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogEmail.dismiss();
                }
            });

            btnSendEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isVal=true;
                    // An address of only spaces counts as empty: the hint text is shown and
                    // nothing is sent. The address format is not checked here.
                    if (txtEmailHistory.getText().toString().trim().equals("")){
                        isVal=false;
                        txtExplEmail.setVisibility(View.VISIBLE);
                    }else {
                        txtExplEmail.setVisibility(View.GONE);
                    }
                    if (isVal){
                        if (objApi.isNetworkAvailable()){
                            new SendEmailApiCall().execute();
                        }else {
                            // Without network the user gets a snackbar and the email dialog stays
                            // open.
                            new SnackBar(getActivity(),"Please check your internet connection.").show();
                        }
                    }
                }
            });
        }catch (Exception ex){}
    }

    /**
     * Shows a progress indicator, posts the email request in the background and reports the
     * outcome in a message box. Only the literal "Success" counts as success.
     */
    public class SendEmailApiCall extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonReader=new JSONObject();
            try {
                // The cached list goes in as a JSON array, the email and clientId as JSON strings.
                // An absent list key throws, which returns "Exception".
                JSONObject inputJson=new JSONObject();
                inputJson.put("historyData",new JSONArray(settings.getString("historyFilterList",null)));
                inputJson.put("email",txtEmailHistory.getText().toString().trim());
                inputJson.put("clientId",App.clientId);
                jsonReader=new ApiCall(getActivity()).ApiCall(inputJson.toString(),"/SingleApi.svc/EmailHistory");
                if (jsonReader!=null){
                    JSONObject getResult=jsonReader.getJSONObject("EmailHistoryResult");
                    // Success needs a non-null reply, an "EmailHistoryResult" object, serStatus
                    // true and msg exactly "Success". Every other path, including a missing key,
                    // returns "Exception".
                    if (getResult.getBoolean("serStatus")){
                        if (getResult.getString("msg").equals("Success")){
                            return "Success";
                        }else {
                            return "Exception";
                        }
                    }else {
                        return "Exception";
                    }
                }else {
                    return "Exception";
                }
            }catch (Exception ex){
                return "Exception";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Closing the progress indicator has its own try, so a failure there does not stop
                // the result message from being shown.
                objApi.closeProgerss();
            }catch (Exception ex){}
            try {
                if (result.equals("Success")){
                    objApi.showMessageBoxOk("Send","Email send successfully.");
                    // The email dialog is dismissed only on success. On failure it stays open with
                    // the typed address so the user can try again.
                    dialogEmail.dismiss();
                }else {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }catch (Exception ex){}
        }
    }
}

/*
 * Wraps one Android Context with helpers for a connectivity check, a blocking JSON POST to the
 * backend, and custom dialogs for progress and messages. Each request goes to mainURL plus a
 * relative path, and the parsed reply comes back as a JSONObject or null. The dialog methods keep
 * the latest dialog and its buttons in fields. As a result, closeProgerss acts on the dialog from
 * the most recent showProgress call, and callers reach the latest message-box buttons through
 * btnYes and btnNo.
 */
package com.quaneto.shreejibulionnew;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApiCall {
    /**
     * Read once when the class loads, from the system property api.url, with the built-in address
     * as the fallback; each request path is appended directly, so paths must begin with a slash.
     */
    public static String mainURL = System.getProperty("api.url", "http://203.0.113.10/TempSblSpotApi");

    /**
     * Each show method replaces these, so they refer to the most recently created dialog of that
     * kind, and both message methods overwrite btnYes and btnNo.
     */
    Dialog msgDialog, msgDialogOk;
    Button btnYes, btnNo;
    Dialog proDialog;
    Context cont;

    public ApiCall(Context context) {
        cont = context;
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as offline; an exception
            // during the lookup also gives false.
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Runs synchronously on the calling thread and returns null unless the status is 200 and the
     * body parses as JSON. A network error, any other status, a missing entity or malformed JSON
     * all give null, so callers must null-check; e.g. a 500 reply yields null without the body
     * being read.
     */
    public JSONObject ApiCall(String inputJson, String apiUrl) {
        JSONObject jsonReader = null;
        try {

            HttpClient client = new DefaultHttpClient();
            // The UTF-8 charset plus the JSON content type tell the server how to decode the
            // posted body.
            StringEntity entity = new StringEntity(inputJson, "UTF-8");
            entity.setContentType("application/json");
            HttpPost post = new HttpPost(mainURL + apiUrl);
            post.setEntity(entity);

            HttpResponse output = client.execute(post);

            int resCode = output.getStatusLine().getStatusCode();
            if (resCode == 200) {
                HttpEntity outputEntity = output.getEntity();
                if (outputEntity != null) {
                    String outputJson = EntityUtils.toString(outputEntity);
                    jsonReader = new JSONObject(outputJson);
                }
            }
        } catch (Exception ex) {
        }
        return jsonReader;
    }

    public void showProgress() {
        proDialog = new Dialog(cont);
        proDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        proDialog.setContentView(R.layout.progress_layout);

        WindowManager.LayoutParams wmlp = proDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;

        proDialog.setCanceledOnTouchOutside(false);
        proDialog.show();
    }

    public void closeProgerss() {
        try {
            // If showProgress was never called, proDialog is null; the exception is caught and the
            // call does nothing.
            proDialog.dismiss();
        } catch (Exception ex) {
        }
    }

    /**
     * Neither button gets a click listener here; the caller attaches them through btnYes and btnNo
     * after this returns.
     */
    public void showMessageBox(String Title, String Message, String yesButton, String noButton, Boolean noShow) {

        msgDialog = new Dialog(cont);
        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialog.setContentView(R.layout.message_box_two);

        WindowManager.LayoutParams wmlp = msgDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;

        msgDialog.setCanceledOnTouchOutside(false);

        TextView txtTitleMsg = msgDialog.findViewById(R.id.txtTitleAlert);
        TextView txtMessage = msgDialog.findViewById(R.id.txtMessage);
        btnYes = msgDialog.findViewById(R.id.btnYes);
        btnNo = msgDialog.findViewById(R.id.btnNo);


        txtTitleMsg.setText(Title);
        txtMessage.setText(Message);
        btnYes.setText(yesButton);
        btnNo.setText(noButton);

        // noShow must be non-null because it is unboxed here; false removes the second button from
        // the layout rather than just hiding it.
        if (noShow) {
            btnNo.setVisibility(View.VISIBLE);
        } else {
            btnNo.setVisibility(View.GONE);
        }

        msgDialog.show();
    }

    public void showMessageBoxOk(String Title, String Message) {

        msgDialogOk = new Dialog(cont);
        msgDialogOk.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialogOk.setContentView(R.layout.message_box_two);

        WindowManager.LayoutParams wmlp = msgDialogOk.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.FILL_PARENT;

        msgDialogOk.setCanceledOnTouchOutside(true);

        TextView txtTitleMsg = msgDialogOk.findViewById(R.id.txtTitleAlert);
        TextView txtMessage = msgDialogOk.findViewById(R.id.txtMessage);
        btnYes = msgDialogOk.findViewById(R.id.btnYes);
        btnNo = msgDialogOk.findViewById(R.id.btnNo);


        txtTitleMsg.setText(Title);
        txtMessage.setText(Message);
        btnYes.setText("OK");
        btnNo.setVisibility(View.GONE);

        // Only the OK button gets a listener, and it closes this dialog; a touch outside also
        // closes it.
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                msgDialogOk.dismiss();
            }
        });

        msgDialogOk.show();
    }
}

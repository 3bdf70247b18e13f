/*
 * Shows a list of clients read from the JSON array stored under "clientList" in the "AppSettings"
 * preferences, and lets the user act on one client through a chain of dialogs. The constructor
 * filters that array once into list. getView draws list and shows a date header only where Date
 * changes from the row above. Tapping a row opens the trading dialog, which stores the client's
 * userId as the tag of lblClientTrading and the row position as the tag of btnEditProfile. The
 * profile dialog and the notification, profile, trading and history requests all read those tags,
 * so that dialog must open first. The trading and profile tasks rewrite both the stored array and
 * list on success, while the history task sends the MinDate–MaxDate range built by the date
 * dialogs.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class client_activity_adapter extends BaseAdapter{
    /**
     * Used to inflate rows, build dialogs, load colours and drawables, open the preferences and
     * reach the fragment manager that shows the history fragment.
     */
    Activity context;
    /**
     * Rows in display order. getView compares each row's Date with the previous row's, so this
     * order decides where date headers appear.
     */
    List<clientData> list;
    /**
     * Kept as fields so the tasks' onPostExecute methods can dismiss whichever dialog started
     * them. Each Show method replaces its dialog with a new instance every time it runs.
     */
    Dialog dialogTrading,dialogNotification,ProfileDialog;
    /**
     * Reassigned each time ShowTradingDialog runs. The row click sets their state from the chosen
     * client, and TradingApiCall reads their checked state when it builds its request.
     */
    SwitchCompat switchTrading,switchHistory,switchPrice;
    /**
     * lblClientTrading carries the selected client's userId in its tag, and every request in this
     * class reads that tag to say which user it is for.
     */
    TextView lblClientTrading,txtExplMessageNoti,txtExplTilteNoti;
    /**
     * Except for txtExpPin, these point at the most recently inflated row only, because getView
     * reassigns them on each call.
     */
    TextView txtExpPin,txtClientName,txtClientMobileNumber,txtDay,txtHistoryStatus,txtStatusTrading,txtStatusPrice,txtClientId;
    TextView btnCancelTrading,btnSetTrade,btnViewHistory,btnCancelNoti,btnSetNoti;
    /**
     * btnEditProfile's tag holds the list position of the tapped row, which ShowProfileDialog uses
     * to prefill its fields.
     */
    ImageButton btnEditSendNotification,btnEditProfile;
    /**
     * Holds "clientList", which is read here and rewritten by the update tasks, plus
     * "historyFilterList" and "Total", which are written by the history task.
     */
    SharedPreferences settings;
    /**
     * Shared helper for the network check, the progress indicator and message boxes, and for the
     * history request. The other requests create their own ApiCall.
     */
    ApiCall objApi;
    /**
     * Receives the label of the range chosen in the date dialogs; the custom dialog sets it to the
     * formatted range text.
     */
    String DisplayDay;
    /**
     * Filled by ShowNotificationDialog and read by SendNotificationApiCall when it builds its
     * request body.
     */
    EditText txtTitleNoti,txtMessageNoti;

    /**
     * All selects the filter: "No" keeps rows dated "Today" or "Yesterday", "Yes" keeps every
     * stored row, and any other text is used as a search term. A null All throws at the first
     * equals call and ends in the catch.
     */
    public client_activity_adapter(Activity context,String All){
        this.context = context;
        try {
            // The list starts empty so the filtering loops can append to it. The catch below swaps
            // in another empty list if anything fails.
            list = new ArrayList<>();
            objApi = new ApiCall(context);
            settings = context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // With no stored "clientList", null is passed to the parser, and any parse failure
            // goes to the catch, leaving the adapter with no rows.
            JSONArray objClientArr = new JSONArray(settings.getString("clientList",null));
            // Only these two Date values pass. A row whose Date is any other string is skipped,
            // not shown under its own header.
            if (All.equals("No")) {
                for (int i = 0; i < objClientArr.length(); i++) {
                    // An array element that is not an object fails the cast, and the whole
                    // constructor then falls back to an empty list.
                    JSONObject obj = (JSONObject) objClientArr.get(i);
                    // org.json's getString throws when a key is missing, so one stored row without
                    // a field empties the list, including rows already added.
                    if (obj.getString("Date").equals("Today") || obj.getString("Date").equals("Yesterday")) {
                        clientData objClass = new clientData();
                        objClass.clientId = obj.getString("clientId");
                        objClass.Date = obj.getString("Date");
                        objClass.isTrading = obj.getBoolean("isTrading");
                        objClass.mobileNo = obj.getString("mobileNo");
                        objClass.userId = obj.getString("userId");
                        objClass.UserName = obj.getString("UserName");
                        objClass.isHistory = obj.getBoolean("isHistory");
                        objClass.isOnline = obj.getBoolean("isOnline");
                        objClass.isPrice = obj.getBoolean("isPrice");
                        objClass.city = obj.getString("city");
                        objClass.firstName = obj.getString("firstName");
                        objClass.lastName = obj.getString("lastName");
                        objClass.pin = obj.getString("pin");
                        // Rows are appended in stored order, so rows with the same Date stay next
                        // to each other only if they were next to each other in the stored array.
                        list.add(objClass);
                    }
                }
            }else if (All.equals("Yes")) {
                // The TypeToken keeps the generic element type, so Gson builds clientData objects
                // by matching JSON keys to field names.
                Type collectionType = new TypeToken<List<clientData>>(){}.getType();
                // Unlike the org.json loops, Gson leaves a field null when its key is missing
                // instead of throwing, so no row is dropped for a missing field.
                list = new Gson().fromJson(objClientArr.toString(), collectionType);
            }else{
                // Any other value is treated as search text and matched case-insensitively. For
                // example, "98" keeps a row whose mobileNo contains "98" even if its clientId and
                // UserName do not.
                for (int i = 0; i < objClientArr.length(); i++) {
                    JSONObject obj = (JSONObject) objClientArr.get(i);
                    // Matches are substring matches on clientId, mobileNo or UserName, with both
                    // sides lowercased, so "ab" also finds "xAByz".
                    if(obj.getString("clientId").toLowerCase().contains(All.toLowerCase()) || obj.getString("mobileNo").toLowerCase().contains(All.toLowerCase()) || obj.getString("UserName").toLowerCase().contains(All.toLowerCase())) {
                        clientData objClass = new clientData();
                        objClass.clientId = obj.getString("clientId");
                        objClass.Date = obj.getString("Date");
                        objClass.isTrading = obj.getBoolean("isTrading");
                        objClass.mobileNo = obj.getString("mobileNo");
                        objClass.userId = obj.getString("userId");
                        objClass.UserName = obj.getString("UserName");
                        objClass.isHistory = obj.getBoolean("isHistory");
                        objClass.isOnline = obj.getBoolean("isOnline");
                        objClass.isPrice = obj.getBoolean("isPrice");
                        objClass.city = obj.getString("city");
                        objClass.firstName = obj.getString("firstName");
                        objClass.lastName = obj.getString("lastName");
                        objClass.pin = obj.getString("pin");
                        // Matching rows are built field by field exactly as in the "No" branch
                        // above, so both branches need the same thirteen keys.
                        list.add(objClass);
                    }
                }
            }
        }catch (Exception e){
            // Any failure here, including one partway through a loop, discards the rows added so
            // far and leaves an empty list, so getCount returns 0.
            list = new ArrayList<>();
        }
    }
    @Override
    public int getCount() {
        // Row count comes straight from the filtered list built in the constructor.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read from list by position everywhere in this class rather than through this
        // method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is only returned when inflation below throws; otherwise a new row view
        // replaces it.
        View rowView = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A fresh row is inflated on each call, so the row views found below always belong to
            // this position.
            rowView = inflater.inflate(R.layout.client_item_layout, null);
            txtDay = (TextView)rowView.findViewById(R.id.txtDay);
            txtClientName = (TextView)rowView.findViewById(R.id.txtClientName);
            txtClientMobileNumber = (TextView)rowView.findViewById(R.id.txtClientMobileNumber);
            txtClientId = (TextView)rowView.findViewById(R.id.txtClientId);
            txtHistoryStatus = (TextView)rowView.findViewById(R.id.txtHistoryStatus);
            txtStatusTrading = (TextView)rowView.findViewById(R.id.txtStatusTrading);
            txtStatusPrice = (TextView)rowView.findViewById(R.id.txtStatusPrice);

            RelativeLayout layTitle = (RelativeLayout)rowView.findViewById(R.id.layTitle);
            RelativeLayout layItem = (RelativeLayout)rowView.findViewById(R.id.layItem);

            // The first row always shows its header. Later rows show one only when their Date
            // differs from the previous row. For Dates [Today, Today, Yesterday], headers appear
            // at positions 0 and 2.
            if (position == 0) {
                layTitle.setVisibility(View.VISIBLE);
                txtDay.setText(list.get(position).Date);
            }else{
                if (!list.get(position - 1).Date.equals(list.get(position).Date)) {
                    layTitle.setVisibility(View.VISIBLE);
                    txtDay.setText(list.get(position).Date);
                }else{
                    layTitle.setVisibility(View.GONE);
                }
            }
            // The position goes on the clickable layout so the shared click code can tell which
            // row was tapped.
            layItem.setTag(position);
            txtClientName.setText(list.get(position).UserName);
            txtClientMobileNumber.setText(list.get(position).mobileNo);
            txtClientId.setText(list.get(position).clientId);

            // Each flag is shown as a fixed ON/OFF label. The last status has no prefix letter.
            if (list.get(position).isHistory){
                txtHistoryStatus.setText("H ON");
            }else{
                txtHistoryStatus.setText("H OFF");
            }

            if (list.get(position).isTrading){
                txtStatusTrading.setText("B ON");
            }else{
                txtStatusTrading.setText("B OFF");
            }

            if (list.get(position).isPrice){
                txtStatusPrice.setText("ON");
            }else{
                txtStatusPrice.setText("OFF");
            }

            // The client id text is green when the client is online and red otherwise.
            if (list.get(position).isOnline){
                txtClientId.setTextColor(context.getResources().getColor(R.color.green));
            }else{
                txtClientId.setTextColor(context.getResources().getColor(R.color.red));
            }

            layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes back from the tag set above. ShowTradingDialog has to run
                    // before the lines below, because it creates the switches and labels they
                    // write to.
                    int pos = (Integer) v.getTag();
                    ShowTradingDialog();
                    // The switches start from the stored flags, and TradingApiCall later sends
                    // whatever state they are in when Set is tapped.
                    switchTrading.setChecked(list.get(pos).isTrading);
                    // Storing the userId here lets every later request in this class find the
                    // selected client without holding the row.
                    lblClientTrading.setTag(list.get(pos).userId);
                    switchHistory.setChecked(list.get(pos).isHistory);
                    switchPrice.setChecked(list.get(pos).isPrice);
                    // ShowProfileDialog reads this position to prefill the profile form from list.
                    btnEditProfile.setTag(pos);
                }
            });
        }catch (Exception ex){
            // The exception is dropped, so a row that fails partway is still returned with
            // whatever fields were set before the failure.
            ex.getMessage();
        }
        return rowView;
    }

    /**
     * Builds a new trading dialog on each call and reassigns the switch, label and button fields,
     * so they always refer to the dialog shown most recently.
     */
    public void ShowTradingDialog(){
        try {
            dialogTrading = new Dialog(context);
            dialogTrading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogTrading.setContentView(R.layout.trading_layout);
            // The window is centred and sized to its content, with a transparent background so
            // only the layout's own shape is visible.
            WindowManager.LayoutParams wmlp = dialogTrading.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Outside touches do not close this dialog; it closes through Cancel or after a
            // successful trading or history request.
            dialogTrading.setCanceledOnTouchOutside(false);
            dialogTrading.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The dialog is shown before its views are looked up; the content view was set above,
            // so the lookups below find the layout's views.
            dialogTrading.show();

            lblClientTrading = (TextView)dialogTrading.findViewById(R.id.lblClientTrading);
            switchTrading = (SwitchCompat)dialogTrading.findViewById(R.id.switchTrading);
            switchHistory = (SwitchCompat)dialogTrading.findViewById(R.id.switchHistory);
            switchPrice = (SwitchCompat)dialogTrading.findViewById(R.id.switchPrice);
            btnEditSendNotification = (ImageButton)dialogTrading.findViewById(R.id.btnEditSendNotification);
            btnEditProfile = (ImageButton)dialogTrading.findViewById(R.id.btnEditProfile);
            btnCancelTrading = (TextView)dialogTrading.findViewById(R.id.btnCancelTrading);
            btnSetTrade = (TextView)dialogTrading.findViewById(R.id.btnSetTrade);
            btnViewHistory = (TextView)dialogTrading.findViewById(R.id.btnViewHistory);

            btnCancelTrading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTrading.dismiss();
                }
            });

            // Sends the current switch states for the client whose userId is in lblClientTrading's
            // tag.
            btnSetTrade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no network is available the tap does nothing and shows no message.
                    if (objApi.isNetworkAvailable()){
                        new TradingApiCall().execute();
                    }
                }
            });

            btnViewHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setBasicDate runs first so that closing the date options without choosing
                    // one still sends the default range, yesterday to today.
                    setBasicDate();
                    showDateOption();
                }
            });

            // Each option opens a further dialog layered over this one, which stays open
            // underneath.
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowProfileDialog();
                }
            });

            btnEditSendNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowNotificationDialog();
                }
            });
        }catch (Exception ex){

        }
    }

    /**
     * A field rather than a local, so ShowDateDialog can write the chosen custom range into this
     * button's text.
     */
    TextView btnCustom;
    /**
     * Shows the range options as a radio-style group: each option fills its own circle and empties
     * the rest. Each option also sets MinDate and MaxDate before Cancel or Apply starts the
     * history request.
     */
    public void showDateOption(){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_layout);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Fills the screen width, and unlike the trading dialog it can be dismissed by touching
        // outside it.
        wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        btnCustom = (TextView)dialog.findViewById(R.id.btnCustom);
        final TextView btnToday = (TextView)dialog.findViewById(R.id.btnToday);
        final TextView btnYesterday = (TextView)dialog.findViewById(R.id.btnYesterday);
        final TextView btnLastWeek = (TextView)dialog.findViewById(R.id.btnLastWeek);
        final TextView btnLastMonth = (TextView)dialog.findViewById(R.id.btnLastMonth);
        final TextView btnAllTime = (TextView)dialog.findViewById(R.id.btnAllTime);
        final Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        final Button btnApply = (Button)dialog.findViewById(R.id.btnApply);

        // Custom defers the range to ShowDateDialog. Its circle fills at once, but MinDate and
        // MaxDate change only if the date dialog is applied.
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the date dialog is cancelled, the range set earlier, by setBasicDate or a
                // previous option, is kept.
                ShowDateDialog();
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DisplayDay takes the label and setDate computes MinDate and MaxDate for it; the
                // two strings are passed separately.
                DisplayDay = "Today";
                setDate("Today");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Yesterday";
                setDate("Yesterday");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Last week";
                setDate("Last week");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Last month";
                setDate("Last month");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        // The label stored in DisplayDay and the key passed to setDate differ in case here.
        // setDate compares exactly, so it must receive "All Time".
        btnAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "All time";
                // setDate reaches its 100-year branch only with this exact spelling; any other
                // text leaves both dates set to today.
                setDate("All Time");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
            }
        });

        // Cancel also runs the history request with whatever range is currently set, after closing
        // this dialog.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new GetHistoryFilterApiCall().execute();
            }
        });

        // Apply starts the request and then closes this dialog; onPreExecute shows the progress
        // indicator on the calling thread before execute returns.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetHistoryFilterApiCall().execute();
                dialog.dismiss();
            }
        });
    }

    /**
     * Lets the user pick a start and end date. On a valid apply it writes MinDate and MaxDate in
     * MM/dd/yyyy form and a readable label onto btnCustom.
     */
    public void ShowDateDialog(){
        final Dialog dialogDate = new Dialog(context);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_layout);
        WindowManager.LayoutParams wmlp = dialogDate.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogDate.setCanceledOnTouchOutside(true);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDate.show();

        final DatePicker datePickerStart = (DatePicker)dialogDate.findViewById(R.id.datePickerStart);
        final DatePicker datePickerEnd = (DatePicker)dialogDate.findViewById(R.id.datePickerEnd);
        Button btnCancel = (Button)dialogDate.findViewById(R.id.btnCancel);
        Button btnApplyDate = (Button)dialogDate.findViewById(R.id.btnApply);

        btnApplyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two pickers are compared by their CalendarViews' millisecond values. If the
                // start is after the end, Apply does nothing and the dialog stays open.
                if (datePickerStart.getCalendarView().getDate() <= datePickerEnd.getCalendarView().getDate()) {
                    String temp ="";
                    // The label drops repeated parts: the same month and year give "3 - 9 Mar Y",
                    // the same year gives "28 Feb - 3 Mar Y", and different years give both years
                    // in full.
                    if(datePickerStart.getYear() == datePickerEnd.getYear()){
                        if(datePickerStart.getMonth() == datePickerEnd.getMonth()){
                            temp = datePickerStart.getDayOfMonth() +" - "+ datePickerEnd.getDayOfMonth() + " "+ theMonth(datePickerStart.getMonth())+" "+datePickerStart.getYear();
                        }else {
                            temp = datePickerStart.getDayOfMonth() + " " + theMonth(datePickerStart.getMonth()) + " - " + datePickerEnd.getDayOfMonth() + " " + theMonth(datePickerEnd.getMonth()) + " "+datePickerStart.getYear();
                        }
                    }else{
                        temp = datePickerStart.getDayOfMonth() + " " + theMonth(datePickerStart.getMonth())+ " "+datePickerStart.getYear()+" - " + datePickerEnd.getDayOfMonth() + " " + theMonth(datePickerEnd.getMonth())+ " "+datePickerEnd.getYear();
                    }
                    // The custom option's text shows the applied range, so the options dialog
                    // reflects it after this dialog closes.
                    btnCustom.setText("Custom : " + temp);
                    // DatePicker months are zero-based
                    MinDate = (new DecimalFormat("00").format(datePickerStart.getMonth() + 1) + "/" + new DecimalFormat("00").format(datePickerStart.getDayOfMonth()) + "/" + datePickerStart.getYear());
                    // DecimalFormat("00") pads month and day to two digits, so month index 2 and
                    // day 5 in year Y give "03/05/Y", the same format setDate uses.
                    MaxDate = (new DecimalFormat("00").format(datePickerEnd.getMonth() + 1) + "/" + new DecimalFormat("00").format(datePickerEnd.getDayOfMonth()) + "/" + datePickerEnd.getYear());
                    // DisplayDay holds the formatted range label rather than one of the fixed
                    // option names.
                    DisplayDay = temp;
                    dialogDate.dismiss();
                }
            }
        });

        // Cancel keeps the earlier MinDate and MaxDate, even though the custom circle was already
        // filled.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });
    }

    /**
     * Takes a zero-based month index, as returned by DatePicker and Calendar, so 0 gives "Jan" and
     * 11 gives "Dec".
     */
    public static String theMonth(int month) {
        String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        // An index outside 0–11 throws ArrayIndexOutOfBoundsException; there is no bounds check.
        return monthNames[month];
    }


    /**
     * The range sent by GetHistoryFilterApiCall, always written as MM/dd/yyyy strings by
     * setBasicDate, setDate or the custom date dialog.
     */
    String MinDate,MaxDate;
    /**
     * Sets MaxDate to today and MinDate to today moved back by the chosen span. "Yesterday" is the
     * only case that moves MaxDate too, so both end up on yesterday.
     */
    public void setDate(String dateSet) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // MaxDate is taken from today's fields before the calendar is moved, so the later shifts
        // change only MinDate.
        MaxDate = (new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear);

        // "Today" leaves the calendar unchanged, so MinDate equals MaxDate. A label that matches
        // no branch gets the same result.
        if (dateSet.equals("Today")){
            //normal today
        }else if (dateSet.equals("Yesterday")){
            //yesterday
            c.add(Calendar.DAY_OF_YEAR, -1);
            // After the one-day shift, MaxDate is rebuilt from yesterday, and the shared code
            // below sets MinDate from the same calendar, so both dates equal yesterday.
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            MaxDate = (new DecimalFormat("00").format(mMonth + 1) +"/"+  new DecimalFormat("00").format(mDay) +"/"+mYear);
        }else if (dateSet.equals("Last week")){
            //last week
            c.add(Calendar.DAY_OF_YEAR, -7);
        }else if(dateSet.equals("Last month")){
            //last month
            c.add(Calendar.MONTH, -1);
        }else if(dateSet.equals("All Time")){
            //all time
            c.add(Calendar.YEAR,-100);
        }

        // These fields are read after any shift, so for "Last week" MinDate is seven days before
        // today while MaxDate stays today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // For "Last month", Calendar.add on MONTH clamps the day to the earlier month's length;
        // the 31st moves to the last day of a 30-day month.
        MinDate = (new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear);
    }


    /**
     * Sets the default range, yesterday to today, used until the user chooses another one in the
     * options dialog.
     */
    public void setBasicDate() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // A second Calendar is used, so the one-day shift leaves today's fields above unchanged.
        // Calendar handles the roll-back across a month or year start.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Uses the same padded MM/dd/yyyy form as the other date setters, so the server always
        // receives one format.
        MinDate = (new DecimalFormat("00").format(yesterday.get(Calendar.MONTH) + 1) + "/" + new DecimalFormat("00").format(yesterday.get(Calendar.DAY_OF_MONTH)) + "/" + yesterday.get(Calendar.YEAR));
        MaxDate = (new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear);
    }

    /**
     * A row of the client list. Gson reads and writes these fields by name, so the names must
     * match the JSON keys stored under "clientList".
     */
    public class clientData{
        public String Date,clientId,UserName,mobileNo,userId,city,firstName,lastName,pin;
        /**
         * Boxed Booleans can hold null when Gson finds no key; getView unboxes them in its if
         * tests.
         */
        public Boolean isTrading,isHistory,isOnline,isPrice;
    }

    /**
     * Fields rather than locals so UpdateProfileApiCall can read the entered values when it builds
     * the request and the updated rows.
     */
    EditText txtFirstName,txtLastName,txtCity,txtPin;
    /**
     * Opens the profile form for the row whose position is in btnEditProfile's tag. It checks the
     * four fields locally before starting UpdateProfileApiCall.
     */
    public void ShowProfileDialog(){
        try {
            ProfileDialog = new Dialog(context);
            ProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProfileDialog.setContentView(R.layout.update_profile_admin);
            WindowManager.LayoutParams wmlp = ProfileDialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ProfileDialog.setCanceledOnTouchOutside(false);
            ProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ProfileDialog.show();


            txtFirstName = (EditText)ProfileDialog.findViewById(R.id.txtFirstName);
            final TextView txtExpFirstName = (TextView) ProfileDialog.findViewById(R.id.txtExpFirstName);
            txtLastName = (EditText)ProfileDialog.findViewById(R.id.txtLastName);
            final TextView txtExpLastName = (TextView) ProfileDialog.findViewById(R.id.txtExpLastName);
            txtCity = (EditText)ProfileDialog.findViewById(R.id.txtCity);
            txtPin = (EditText)ProfileDialog.findViewById(R.id.txtPin);
            txtExpPin = (TextView) ProfileDialog.findViewById(R.id.txtExpPin);
            final TextView txtExpCity = (TextView) ProfileDialog.findViewById(R.id.txtExpCity);
            TextView btnCancelProfile = (TextView) ProfileDialog.findViewById(R.id.btnCancelProfile);
            TextView btnApplyProfile = (TextView) ProfileDialog.findViewById(R.id.btnApplyProfile);

            btnCancelProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileDialog.dismiss();
                }
            });

            // Every check runs even after an earlier one fails, so all error labels are shown or
            // hidden in a single tap.
            btnApplyProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Boolean isVal = true;
                        // Input is trimmed first, so a field holding only spaces counts as empty.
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

                        // The PIN has two error texts: "Enter PIN" when empty, and "Enter valid
                        // PIN" when shorter than four characters.
                        if (txtPin.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExpPin.setText("Enter PIN");
                            txtExpPin.setVisibility(View.VISIBLE);
                        } else {
                            // Only length is checked here: "123" fails and "1234" passes. The
                            // characters and the maximum length are not checked.
                            if (txtPin.getText().toString().trim().length() < 4) {
                                isVal = false;
                                txtExpPin.setText("Enter valid PIN");
                                txtExpPin.setVisibility(View.VISIBLE);
                            } else {
                                txtExpPin.setVisibility(View.GONE);
                            }
                        }

                        // The request starts only when all four fields pass; otherwise the dialog
                        // stays open with its error labels showing.
                        if (isVal){
                            new UpdateProfileApiCall().execute();
                        }
                    }catch (Exception ex){

                    }
                }
            });

            // The form is prefilled after the listeners are set. The tag is an Integer that the
            // cast unboxes; if it is missing, the catch leaves the fields blank.
            txtFirstName.setText(list.get((int)btnEditProfile.getTag()).firstName);
            txtLastName.setText(list.get((int)btnEditProfile.getTag()).lastName);
            txtCity.setText(list.get((int)btnEditProfile.getTag()).city);
            txtPin.setText(list.get((int)btnEditProfile.getTag()).pin);
        }catch (Exception ex){

        }
    }

    /**
     * Opens a form for a title and message for the client in lblClientTrading's tag, and sends
     * them through SendNotificationApiCall.
     */
    public void ShowNotificationDialog(){
        try {
            dialogNotification = new Dialog(context);
            dialogNotification.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNotification.setContentView(R.layout.notification_user_layout);
            WindowManager.LayoutParams wmlp = dialogNotification.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            wmlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogNotification.setCanceledOnTouchOutside(false);
            dialogNotification.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogNotification.show();

            txtTitleNoti = (EditText)dialogNotification.findViewById(R.id.txtTitleNoti);
            txtMessageNoti = (EditText)dialogNotification.findViewById(R.id.txtMessageNoti);
            btnCancelNoti = (TextView)dialogNotification.findViewById(R.id.btnCancelNoti);
            btnSetNoti = (TextView)dialogNotification.findViewById(R.id.btnSetNoti);
            txtExplTilteNoti = (TextView)dialogNotification.findViewById(R.id.txtExplTilteNoti);
            txtExplMessageNoti = (TextView)dialogNotification.findViewById(R.id.txtExplMessageNoti);

            btnCancelNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNotification.dismiss();
                }
            });

            // Both fields must be non-blank after trimming; each error label is shown or hidden
            // separately.
            btnSetNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Boolean isVal = true;
                        if (txtTitleNoti.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExplTilteNoti.setVisibility(View.VISIBLE);
                        } else {
                            txtExplTilteNoti.setVisibility(View.GONE);
                        }

                        if (txtMessageNoti.getText().toString().trim().equals("")) {
                            isVal = false;
                            txtExplMessageNoti.setVisibility(View.VISIBLE);
                        } else {
                            txtExplMessageNoti.setVisibility(View.GONE);
                        }

                        if (isVal){
                            // Unlike the trading button, a missing connection is reported here
                            // through a snackbar instead of being ignored.
                            if (objApi.isNetworkAvailable()){
                                new SendNotificationApiCall().execute();
                            }else{
                                new SnackBar(context, "Please check your internet connection.").show();
                            }
                        }
                    }catch (Exception ex){

                    }
                }
            });
        }catch (Exception ex){
            // Failures while building the dialog are dropped; any part already shown stays on
            // screen.
            ex.getMessage();
        }
    }

    /**
     * Sends the notification form to the server and reports the outcome. On success it closes the
     * form; on failure the form stays open for another try.
     */
    public class SendNotificationApiCall extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress indicator is visible
            // for the whole request.
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject inputJson = new JSONObject();
            // The result stays "Exception" unless the reply has serStatus true and msg exactly
            // "Success"; thrown errors also leave it unchanged.
            String s = "Exception";
            try{
                inputJson.put("message",txtMessageNoti.getText().toString().trim());
                inputJson.put("title",txtTitleNoti.getText().toString().trim());
                inputJson.put("userId",lblClientTrading.getTag().toString());

                // The reply is expected to wrap its status in a "SendUserNotificationResult"
                // object holding serStatus and msg.
                JSONObject jsonReader = new ApiCall(context).ApiCall(inputJson.toString(), "/SingleApi.svc/SendUserNotification");
                if (jsonReader != null){
                    JSONObject getResult = jsonReader.getJSONObject("SendUserNotificationResult");
                    if (getResult.getBoolean("serStatus")){
                        if (getResult.getString("msg").equals("Success")){
                            s = "Success";
                        }else{
                            s = "Exception";
                        }
                    }else{
                        s = "Exception";
                    }
                }else{
                    s = "Exception";
                }
            }catch (Exception e){

            }
            // Only the two strings "Success" and "Exception" are returned, and onPostExecute
            // compares with "Success" alone.
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            // Progress is closed in its own try so a failure there still lets the result be shown
            // below.
            try {
                objApi.closeProgerss();
            }catch (Exception ex){

            }

            try {
                // On success the message box appears first and then the form closes. On failure
                // the form stays open with the entered text.
                if (s.equals("Success")){
                    objApi.showMessageBoxOk("Send","Notification send successfully.");
                    dialogNotification.dismiss();
                }else{
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }catch (Exception ex){

            }
        }
    }


    /**
     * Sends the edited profile to the server. If serStatus is true, it applies the edit to the
     * stored client array and to list, then reports the result.
     */
    public class UpdateProfileApiCall extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            // s keeps "Exception" if building the request or reading the reply throws.
            JSONObject inputJson = new JSONObject();
            String s = "Exception";
            try{
                inputJson.put("firstName",txtFirstName.getText().toString().trim());
                inputJson.put("lastName",txtLastName.getText().toString().trim());
                inputJson.put("city",txtCity.getText().toString().trim());
                inputJson.put("userId",lblClientTrading.getTag().toString());
                inputJson.put("pin",txtPin.getText().toString().trim());

                // The reply is expected under "UpdateProfileAdminResult", holding serStatus and
                // msg.
                JSONObject jsonReader = new ApiCall(context).ApiCall(inputJson.toString(), "/LoginSignUp.svc/UpdateProfileAdmin");
                if (jsonReader != null){
                    JSONObject getResult = jsonReader.getJSONObject("UpdateProfileAdminResult");
                    // The local copies are rewritten whenever serStatus is true, even when msg
                    // later turns out not to be "Success".
                    if (getResult.getBoolean("serStatus")){
                        try {
                            // The full stored array is reloaded, not list, because list may hold
                            // only a filtered subset; both must change.
                            JSONArray objClientArr = new JSONArray(settings.getString("clientList", null));
                            Type collectionType = new TypeToken<List<clientData>>() {}.getType();
                            List<clientData> listNew = new Gson().fromJson(objClientArr.toString(), collectionType);

                            for (int i = 0; i < listNew.size(); i++) {
                                // Rows are matched by userId, and each row that matches is
                                // replaced, so duplicate entries for one user all get the edit.
                                if (listNew.get(i).userId.equals(lblClientTrading.getTag().toString())) {
                                    clientData objClass = new clientData();
                                    objClass.clientId = listNew.get(i).clientId;
                                    objClass.Date = listNew.get(i).Date;
                                    objClass.isTrading = listNew.get(i).isTrading;
                                    objClass.mobileNo = listNew.get(i).mobileNo;
                                    objClass.userId = listNew.get(i).userId;
                                    // UserName is rebuilt from the trimmed first and last names
                                    // with one space, so "X" and "Y" become "X Y". This keeps the
                                    // search and the row label in step.
                                    objClass.UserName = txtFirstName.getText().toString().trim() + " " + txtLastName.getText().toString().trim();
                                    objClass.isHistory = listNew.get(i).isHistory;
                                    objClass.isPrice = listNew.get(i).isPrice;
                                    objClass.isOnline = listNew.get(i).isOnline;
                                    objClass.city = txtCity.getText().toString().trim();
                                    objClass.firstName = txtFirstName.getText().toString().trim();
                                    objClass.lastName = txtLastName.getText().toString().trim();
                                    objClass.pin = txtPin.getText().toString().trim();
                                    // The replacement keeps every untouched field of the old row
                                    // and takes only the edited ones from the form.
                                    listNew.set(i,objClass);
                                }
                            }

                            // Gson turns the list back into a JSON array. commit writes
                            // synchronously, which suits this background thread.
                            JsonElement element = new Gson().toJsonTree(listNew, new TypeToken<List<clientData>>() {}.getType());
                            if (element.isJsonArray())
                            {
                                JsonArray jsonArray = element.getAsJsonArray();
                                // Later constructor calls, and the other update task, reload from
                                // this saved string, so the edit outlives this adapter.
                                settings.edit().putString("clientList",jsonArray.toString()).commit();
                            }

                            // The in-memory rows are updated as well; notifyDataSetChanged in
                            // onPostExecute redraws them.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).userId.equals(lblClientTrading.getTag().toString())) {
                                    clientData objClass = new clientData();
                                    objClass.clientId = list.get(i).clientId;
                                    objClass.Date = list.get(i).Date;
                                    objClass.isTrading = list.get(i).isTrading;
                                    objClass.mobileNo = list.get(i).mobileNo;
                                    objClass.userId = list.get(i).userId;
                                    objClass.UserName = txtFirstName.getText().toString().trim() + " " + txtLastName.getText().toString().trim();
                                    objClass.isHistory = list.get(i).isHistory;
                                    objClass.isPrice = list.get(i).isPrice;
                                    objClass.isOnline = list.get(i).isOnline;
                                    objClass.city = txtCity.getText().toString().trim();
                                    objClass.firstName = txtFirstName.getText().toString().trim();
                                    objClass.lastName = txtLastName.getText().toString().trim();
                                    objClass.pin = txtPin.getText().toString().trim();
                                    list.set(i,objClass);
                                }
                            }

                        }catch (Exception ex){

                        }
                        // The shown result depends on msg itself, and only "Success" counts as
                        // success in onPostExecute.
                        s = getResult.getString("msg");
                    }else{
                        s = "Exception";
                    }
                }else{
                    s = "Exception";
                }
            }catch (Exception e){

            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                objApi.closeProgerss();
            }catch (Exception ex){

            }

            try {
                // On success the rows are redrawn with the new name, and then the profile dialog
                // closes; the trading dialog below stays open.
                if (s.equals("Success")){
                    notifyDataSetChanged();
                    objApi.showMessageBoxOk("Successful","Profile update successfully.");
                    ProfileDialog.dismiss();
                }else{
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }catch (Exception ex){

            }
        }
    }

    /**
     * Sends the three switch states for the selected client. When the server confirms, it applies
     * them to the stored client array and to list so the ON/OFF labels refresh.
     */
    public class TradingApiCall extends AsyncTask<Void,Void,String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject inputJson = new JSONObject();
            String s = "Exception";
            try{
                // The flags are sent as the strings "true" and "false", not as JSON booleans.
                inputJson.put("isTrading",String.valueOf(switchTrading.isChecked()));
                inputJson.put("isHistory",String.valueOf(switchHistory.isChecked()));
                inputJson.put("isPrice",String.valueOf(switchPrice.isChecked()));
                inputJson.put("userId",lblClientTrading.getTag().toString());

                // The reply is expected under "UpdateTradingResult", holding serStatus and msg.
                JSONObject jsonReader = new ApiCall(context).ApiCall(inputJson.toString(), "/LoginSignUp.svc/UpdateTrading");
                if (jsonReader != null){
                    JSONObject getResult = jsonReader.getJSONObject("UpdateTradingResult");
                    if (getResult.getBoolean("serStatus")){
                        // Local data changes only when serStatus is true and msg is exactly
                        // "Success"; the profile task does not check msg first.
                        if (getResult.getString("msg").equals("Success")){
                            try {
                                JSONArray objClientArr = new JSONArray(settings.getString("clientList", null));
                                Type collectionType = new TypeToken<List<clientData>>() {}.getType();
                                List<clientData> listNew = new Gson().fromJson(objClientArr.toString(), collectionType);

                                for (int i = 0; i < listNew.size(); i++) {
                                    if (listNew.get(i).userId.equals(lblClientTrading.getTag().toString())) {
                                        clientData objClass = new clientData();
                                        objClass.clientId = listNew.get(i).clientId;
                                        objClass.Date = listNew.get(i).Date;
                                        // The three flags come from the switches; every other
                                        // field is copied from the stored row.
                                        objClass.isTrading = switchTrading.isChecked();
                                        objClass.mobileNo = listNew.get(i).mobileNo;
                                        objClass.userId = listNew.get(i).userId;
                                        objClass.UserName = listNew.get(i).UserName;
                                        objClass.isHistory = switchHistory.isChecked();
                                        objClass.isPrice = switchPrice.isChecked();
                                        objClass.isOnline = listNew.get(i).isOnline;
                                        objClass.city = listNew.get(i).city;
                                        objClass.firstName = listNew.get(i).firstName;
                                        objClass.lastName = listNew.get(i).lastName;
                                        objClass.pin = listNew.get(i).pin;
                                        listNew.set(i,objClass);
                                    }
                                }

                                // The updated array is saved back under "clientList" with a
                                // synchronous commit, in the same way as the profile task.
                                JsonElement element = new Gson().toJsonTree(listNew, new TypeToken<List<clientData>>() {}.getType());
                                if (element.isJsonArray())
                                {
                                    JsonArray jsonArray = element.getAsJsonArray();
                                    settings.edit().putString("clientList",jsonArray.toString()).commit();
                                }

                                // list gets the same three flag changes so the redraw in
                                // onPostExecute shows them without rebuilding the adapter.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).userId.equals(lblClientTrading.getTag().toString())) {
                                        clientData objClass = new clientData();
                                        objClass.clientId = list.get(i).clientId;
                                        objClass.Date = list.get(i).Date;
                                        objClass.isTrading = switchTrading.isChecked();
                                        objClass.mobileNo = list.get(i).mobileNo;
                                        objClass.userId = list.get(i).userId;
                                        objClass.UserName = list.get(i).UserName;
                                        objClass.isHistory = switchHistory.isChecked();
                                        objClass.isPrice = switchPrice.isChecked();
                                        objClass.isOnline = list.get(i).isOnline;
                                        objClass.city = list.get(i).city;
                                        objClass.firstName = list.get(i).firstName;
                                        objClass.lastName = list.get(i).lastName;
                                        objClass.pin = list.get(i).pin;
                                        list.set(i,objClass);
                                    }
                                }

                            }catch (Exception ex){

                            }
                            // Success is reported even if the local rewrite above threw, because
                            // its own catch swallows that error.
                            s = "Success";
                        }else{
                            s = "Exception";
                        }
                    }else{
                        s = "Exception";
                    }
                }else{
                    s = "Exception";
                }
            }catch (Exception e){

            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                objApi.closeProgerss();
            }catch (Exception ex){

            }

            try {
                if (s.equals("Success")){
                    // The rows are redrawn with the new flags, then the trading dialog closes
                    // before the confirmation appears.
                    notifyDataSetChanged();
                    dialogTrading.dismiss();
                    objApi.showMessageBoxOk("Set successful","Set trading and history successfully.");
                }else{
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }catch (Exception ex){

            }
        }
    }

    /**
     * Fetches history for the selected client between MinDate and MaxDate, stores it under
     * "historyFilterList" and "Total" and then opens the history fragment.
     */
    public class GetHistoryFilterApiCall extends AsyncTask<Void,Void,String> {
        /**
         * Shows progress on the UI thread while the history request runs.
         */
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The request uses whichever MinDate and MaxDate were set last, by setBasicDate, an
            // option in showDateOption, or the custom date dialog.
            JSONObject inputJson = new JSONObject();
            String result = "Exception";
            try{
                inputJson.put("userId",lblClientTrading.getTag().toString());
                inputJson.put("StatementMaxDate",MaxDate);
                inputJson.put("StatementMinDate",MinDate);
                // productName is always sent as the fixed value "A".
                inputJson.put("productName","A");

                // Unlike the other tasks, this one calls through the shared objApi.
                JSONObject jsonReader = objApi.ApiCall(inputJson.toString(), "/SingleApi.svc/historyInfo");
                if (jsonReader != null){
                    JSONObject getResult = jsonReader.getJSONObject("historyInfoResult");
                    // Both serStatus true and msg "Success" are needed to store new data;
                    // otherwise the branch below clears it.
                    if (getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success")){
                        JSONArray objArr = getResult.getJSONArray("historyData");
                        // The history array and its total are saved in two separate commits, under
                        // "historyFilterList" and "Total".
                        settings.edit().putString("historyFilterList",objArr.toString()).commit();
                        settings.edit().putString("Total",getResult.getString("strTotal")).commit();
                    }else{
                        // Writing null removes the key and the total goes back to "0.00", so a
                        // server failure clears any earlier result.
                        settings.edit().putString("historyFilterList",null).commit();
                        settings.edit().putString("Total","0.00").commit();
                    }
                    result = "Success";
                }
            }catch (Exception e){

            }
            // The fragment opens once the server has answered; a null reply or an error shows
            // the error instead.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                objApi.closeProgerss();
                // Progress is closed first, so the message box or fragment appears without the
                // indicator over it.
                if (!s.equals("Success")) {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                    return;
                }
                // The trading dialog closes once the server has answered.
                dialogTrading.dismiss();
                // The fragment is not given the data directly; the results were left in the
                // preferences under the keys above.
                history_filter_frag frag = new history_filter_frag();
                // The fragment is shown through the activity's fragment manager with the tag
                // "historyFilter".
                frag.show(context.getFragmentManager(),"historyFilter");
            }catch (Exception ex){

            }
        }
    }
}

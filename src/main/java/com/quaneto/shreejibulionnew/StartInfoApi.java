/*
 * Fetches the app's startup data from the StartInfo endpoint on a background task, caches each
 * returned section in the AppSettings shared preferences, and then opens the next screen. ApiCall
 * stores the progress bar and caller tag in fields and starts StartInfoApiCall. doInBackground
 * builds the request from static App fields, posts it through ApiCall, and copies sections into
 * preferences and App fields. onPostExecute then chooses between the dashboard and home
 * activities. When a progress bar is given, it moves through 50, 70, 90 and 100 as stages finish.
 */
package com.quaneto.shreejibulionnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartInfoApi {

    ProgressBar prg;
    /**
     * The caller's tag; onPostExecute compares it with "SignIn" to pick the navigation route.
     */
    String activity;
    SharedPreferences settings;
    Activity context;

    public StartInfoApi(Activity context) {
        this.context = context;
        // All cached sections and user fields are written to this private AppSettings preferences
        // file.
        settings = this.context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public void ApiCall(ProgressBar prg, String activity) {
        try {
            this.prg = prg;
            this.activity = activity;
            // The fields are set before execute because the task reads them instead of taking
            // parameters.
            new StartInfoApiCall().execute();
        } catch (Exception ex) {
        }
    }

    public class StartInfoApiCall extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {


            // Everything below shares one try, so a missing key or type mismatch outside the
            // user-info block stops processing there. Sections already committed stay saved, later
            // ones keep their old values, and the task still returns "Success".
            try {
                if (prg != null) {
                    prg.setProgress(50);
                }

                // Body values come from static App state, so DeviceID, RegId, userId and userType
                // must be set before the task runs; org.json drops a key whose value is null.
                JSONObject json = new JSONObject();
                json.put("appOS", "A");
                json.put("deviceId", App.DeviceID);
                json.put("notificationId", App.RegId);
                json.put("userId", App.userId);
                json.put("userType", App.userType);

                ApiCall apiCall = new ApiCall(context);
                JSONObject jsonReader = apiCall.ApiCall(json.toString(), "/StartInfo.svc/StartInfoAPI");

                // A null reply (network failure, non-200 status or bad JSON) skips all caching and
                // leaves stored values as they were, but navigation still happens afterwards.
                if (jsonReader != null) {
                    if (prg != null) {
                        prg.setProgress(70);
                    }

                    JSONObject getResult = jsonReader.getJSONObject("StartInfoAPIResult");
                    JSONObject obj;
                    JSONArray objArray;

                    // A false serStatus also skips every section; a missing key makes getBoolean
                    // throw, which ends processing.
                    Boolean serStatus = getResult.getBoolean("serStatus");
                    if (serStatus) {

                        // Sections are handled independently: each is written only when its own
                        // message is exactly "Success", and otherwise the cached value stays
                        // unless a branch below clears it.
                        if (getResult.getString("contactInfoMsg").equals("Success")) {
                            obj = getResult.getJSONObject("contactResponce");
                            settings.edit().putString("contactData", obj.toString()).commit();
                        }

                        if (getResult.getString("notificationInfoMsg").equals("Success")) {
                            objArray = getResult.getJSONObject("notificationInforesponce").getJSONArray("notificationData");

                            settings.edit().putString("notificationList", objArray.toString()).commit();

                            //Notification
                            int countNote = 0;
                            // Counts entries whose isShow is false; e.g. flags false, true, false
                            // give countNote 2 and NotificationSize "2", while all true give null
                            // rather than "0".
                            for (int i = 0; i < objArray.length(); i++) {
                                if (!objArray.getJSONObject(i).getBoolean("isShow")) {
                                    countNote = countNote + 1;
                                }
                            }
                            if (countNote != 0) {
                                App.NotificationSize = String.valueOf(countNote);
                            } else {
                                App.NotificationSize = null;
                            }
                        } else if (getResult.getString("notificationInfoMsg").equals("NoData")) {
                            // "NoData" clears both the stored list and the count; any other status
                            // leaves both as they were.
                            settings.edit().putString("notificationList", "").commit();
                            App.NotificationSize = null;
                        }

                        // The qty, alert and client lists are only overwritten on "Success" and
                        // have no clearing branch, so a non-success status keeps the old list.
                        if (getResult.getString("qtyInfoMsg").equals("Success")) {
                            //QTY
                            objArray = getResult.getJSONObject("qtyInfoResponce").getJSONArray("qtyData");
                            settings.edit().putString("qtyList", objArray.toString()).commit();
                        }

                        if (getResult.getString("historyInfoMsg").equals("Success")) {
                            //History
                            objArray = getResult.getJSONObject("historyInfoResponce").getJSONArray("historyData");
                            settings.edit().putString("historyList", objArray.toString()).commit();
                        } else if (getResult.getString("historyInfoMsg").equals("NoData")) {
                            // As with notifications, only "NoData" clears the stored history.
                            settings.edit().putString("historyList", "").commit();
                        }

                        if (getResult.getString("alertInfoMsg").equals("Success")) {
                            //Alert
                            objArray = getResult.getJSONObject("alertInfoResponce").getJSONArray("alertData");
                            settings.edit().putString("alertList", objArray.toString()).commit();
                        }

                        if (getResult.getString("clientInfoMsg").equals("Success")) {
                            objArray = getResult.getJSONObject("clientInfoResponce").getJSONArray("clientData");
                            settings.edit().putString("clientList", objArray.toString()).commit();
                        }

                        if (getResult.getString("userInfoMsg").equals("Success")) {
                            //Get User Information
                            obj = getResult.getJSONObject("userInfoResponce");
                            if (obj != null) {
                                // A nested try, so a missing or mistyped user field stops only
                                // this block. Fields assigned before the failure stay set in App
                                // and preferences, and the settings, rate and contact sections
                                // below still run.
                                try {

                                    // Both an empty string and the literal text "null" count as
                                    // absent; e.g. a reply of "null" with "C12" stored keeps
                                    // App.clientId at "C12", and the value is written back either
                                    // way.
                                    if (!obj.getString("clientId").equals("") && !obj.getString("clientId").equals("null")) {
                                        App.clientId = obj.getString("clientId");
                                    } else {
                                        App.clientId = settings.getString("clientId", "");
                                    }
                                    settings.edit().putString("clientId", App.clientId).commit();

                                    //Check Mobile No blank
                                    if (!obj.getString("mobileNo").equals("") && !obj.getString("mobileNo").equals("null")) {
                                        App.userMobileNo = obj.getString("mobileNo");
                                    } else {
                                        // Same fallback rule as clientId, applied to the mobile
                                        // number.
                                        App.userMobileNo = settings.getString("mobileNo", "");
                                    }
                                    settings.edit().putString("mobileNo", App.userMobileNo).commit();

                                    // Unlike clientId and mobileNo, these fields are taken as sent
                                    // with no fallback, so an empty server value replaces the
                                    // stored one.
                                    App.userType = obj.getString("userType");
                                    settings.edit().putString("userType", App.userType).commit();

                                    App.firstName = obj.getString("firstName");
                                    settings.edit().putString("firstName", App.firstName).commit();

                                    App.lastName = obj.getString("lastName");
                                    settings.edit().putString("lastName", App.lastName).commit();

                                    App.city = obj.getString("city");
                                    settings.edit().putString("city", App.city).commit();

                                    App.isTrading = obj.getBoolean("isTrading");
                                    settings.edit().putBoolean("isTrading", App.isTrading).commit();

                                    App.isHistory = obj.getBoolean("isHistory");
                                    settings.edit().putBoolean("isHistory", App.isHistory).commit();

                                    App.isLogin = obj.getBoolean("isLogin");
                                    settings.edit().putBoolean("isLogin", App.isLogin).commit();

                                    App.isPrice = obj.getBoolean("isPrice");
                                    settings.edit().putBoolean("isPrice", App.isPrice).commit();

                                    settings.edit().putString("userInfoData", obj.toString()).commit();

                                    // Reached only after every user field above was read, so a
                                    // failure earlier leaves the login flag and UserID unchanged.
                                    settings.edit().putString("UserLogin", "True").commit();

                                    settings.edit().putString("UserID", App.userId).commit();

                                } catch (Exception ex) {

                                }
                            }
                        }

                        if (getResult.getString("settingInfoMsg").equals("Success")) {
                            //Setting
                            obj = getResult.getJSONObject("settingResponse");
                            if (obj != null) {
                                // Each setting is copied as a string under its own key; a missing
                                // one throws out of the outer try and skips all later sections.
                                settings.edit().putString("clientPriceSetting", obj.getString("clientPriceSetting")).commit();
                                settings.edit().putString("guestPriceSetting", obj.getString("guestPriceSetting")).commit();
                                settings.edit().putString("historyPriceSetting", obj.getString("historyPriceSetting")).commit();
                                settings.edit().putString("skipSetting", obj.getString("skipSetting")).commit();
                                settings.edit().putString("websiteSetting", obj.getString("websiteSetting")).commit();
                            }
                        }

                        //Client Rate Information
                        if (getResult.getString("rateClientInfoMsg").equals("Success")) {
                            //Get Rate Information
                            obj = getResult.getJSONObject("rateClientInfoReponse");
                            if (obj != null) {
                                // Client rates get a C suffix and guest rates below a G suffix, so
                                // both sets are stored side by side under the same base names.
                                settings.edit().putString("gold999RateC", obj.getString("gold999Rate")).commit();
                                settings.edit().putString("gold995RateC", obj.getString("gold995Rate")).commit();
                                settings.edit().putString("silverCRateC", obj.getString("silverCRate")).commit();
                                settings.edit().putString("silverPRateC", obj.getString("silverPRate")).commit();
                            }
                        }

                        //Guest Rate Information
                        if (getResult.getString("rateGuestInfoMsg").equals("Success")) {
                            //Get Rate Information
                            obj = getResult.getJSONObject("rateGuestInfoResponse");
                            if (obj != null) {
                                settings.edit().putString("gold999RateG", obj.getString("gold999Rate")).commit();
                                settings.edit().putString("gold995RateG", obj.getString("gold995Rate")).commit();
                                settings.edit().putString("silverCRateG", obj.getString("silverCRate")).commit();
                                settings.edit().putString("silverPRateG", obj.getString("silverPRate")).commit();
                            }
                        }

                        //Rate Last Information
                        if (getResult.getString("rateLastInfoMsg").equals("Success")) {
                            //Get Rate Last Information
                            settings.edit().putString("rateLastInfo", getResult.getString("rateLastInfo")).commit();
                        } else {
                            // Unlike the list sections, any status other than "Success" clears
                            // rateLastInfo, and the same holds for messageInfo below.
                            settings.edit().putString("rateLastInfo", "").commit();
                        }

                        if (getResult.getString("messageInfoMsg").equals("Success")) {
                            //Get Message Information
                            settings.edit().putString("messageInfo", getResult.getString("messageInfo")).commit();
                        } else {
                            settings.edit().putString("messageInfo", "").commit();
                        }

                        //Admin Contact Information
                        if (getResult.getString("adminContactInfoMsg").equals("Success")) {
                            obj = getResult.getJSONObject("adminContactInfo");
                            if (obj != null) {
                                // A missing contact key stops the copy partway, leaving the keys
                                // before it updated and the rest unchanged.
                                settings.edit().putString("mobile1", obj.getString("mobile1")).commit();
                                settings.edit().putString("mobile2", obj.getString("mobile2")).commit();
                                settings.edit().putString("landLine1", obj.getString("landLine1")).commit();
                                settings.edit().putString("landLine2", obj.getString("landLine2")).commit();
                                settings.edit().putString("landLine3", obj.getString("landLine3")).commit();
                                settings.edit().putString("landLine4", obj.getString("landLine4")).commit();
                            }
                        }

                        if (prg != null) {
                            prg.setProgress(90);
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Returned on every path, including a failed request; onPostExecute ignores it and
            // navigates either way.
            return "Success";
        }

        @Override
        protected void onPostExecute(String s) {
            try {

                if (prg != null) {
                    prg.setProgress(100);
                }

                // If activity is null, this comparison throws; the catch swallows it and no screen
                // opens.
                if (activity.equals("SignIn")) {
                    Intent dashboard = new Intent(context, dashboard_activity.class);
                    dashboard.putExtra("Flag", "Dashboard");
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot
                    // return to the sign-in screens; the "Flag" extra is set only on this route.
                    dashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(dashboard);
                    context.finish();
                }
                else {
                    // Any userId other than the empty string, including null, goes to the
                    // dashboard, since !"".equals(null) is true; only "" sends the user to home
                    // with Error set to "No".
                    if(!"".equals(App.userId)) {
                        Intent dashboard = new Intent(context, dashboard_activity.class);
                        context.startActivity(dashboard);
                        context.finish();
                    }
                    else {
                        Intent home = new Intent(context, home_activity.class);
                        home.putExtra("Error", "No");
                        context.startActivity(home);
                        context.finish();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}

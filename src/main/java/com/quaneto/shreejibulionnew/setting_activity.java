/*
 * Settings screen: it loads the local flags, profile, rates and contact numbers from the
 * "AppSettings" SharedPreferences into switches and dialogs, and sends the user's edits to the
 * server through inner AsyncTask classes. Each dialog's Show method creates a new Dialog, binds
 * its views to activity fields and wires its buttons. The matching task then reads those same
 * fields to build a JSON body, posts it with ApiCall to a service path, and reduces the reply to a
 * string that onPostExecute compares with "Success". Local preferences and App's static user
 * fields are changed only after the server reply has been checked, so the stored state follows
 * what the server accepted. objApi shows the progress spinner, message boxes and network checks
 * for every task, and settings is the single preferences handle they all share.
 */
package com.quaneto.shreejibulionnew;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import org.json.JSONObject;

/**
 * Every view and dialog is held in a field because the inner task classes take no parameters and
 * read their inputs straight from these fields, then dismiss the dialog through them.
 */
public class setting_activity extends ActionBarActivity {

    /**
     * Buttons on the main settings layout, found and wired in onCreate; each edit button either
     * opens one dialog or starts one task.
     */
    ImageButton btnBack,btnEditPrice,btnEditPin,btnEditProfile,btnEditMainMessage,btnEditNotification,btnEditAdminContact;
    TextView btnApply,txtLastSetTime;
    /**
     * Mirror five preference flags stored as the strings "True" and "False"; SetUI loads them, and
     * SetSettingApi saves them only after the server accepts.
     */
    SwitchCompat switchG,switchC,switchHistory,switchSkip,switchWebsite;
    /**
     * The private "AppSettings" preferences opened in onCreate; every read and write of local
     * state in this class goes through this one handle.
     */
    SharedPreferences settings;
    /**
     * Created in onCreate and used by all tasks for progress, message boxes and the network check;
     * the HTTP request itself is made on a new ApiCall instance inside each task.
     */
    ApiCall objApi;
    //Price dialog
    Dialog dialog;
    /**
     * Choose which group's rates are edited; after any click on either box exactly one is checked,
     * and SetUIPrice reloads the stored rates of the checked group.
     */
    CheckBox chkClient,chkGuest;
    /**
     * Rates are kept as text all the way through: sent to the server as strings and stored under
     * group-suffixed keys.
     */
    EditText txtGold999,txtGold995,txtSilverC,txtSilverP;
    TextView btnCancelPrice,btnApplyPrice;
    //profile dialog
    Dialog ProfileDialog;
    EditText txtFirstName,txtLastName,txtCity;
    /**
     * These three views belong to the main layout, not to the profile dialog, and are refreshed
     * after a successful profile update.
     */
    TextView  txtUserName,lblCity,txtVersion;
    /**
     * Block shown only when App.userType equals "A"; onCreate sets its visibility.
     */
    RelativeLayout layAdmin;
    //notification dialog
    Dialog dialogNotification;
    /**
     * Title and message of the notification; both must be non-empty after trimming before
     * SendNotificationApiCall is started.
     */
    EditText txtTitleNoti,txtMessageNoti;
    TextView btnCancelNoti,btnSetNoti,txtExplTilteNoti,txtExplMessageNoti;
    /**
     * Mutually exclusive after any click; SendNotificationApiCall reads only chkClientNotify to
     * pick the target.
     */
    CheckBox chkClientNotify,chkGuestNotify;
    //Main message dialog
    Dialog dialogMessage;
    /**
     * Text of the main message; its dialog is not pre-filled from any stored value.
     */
    EditText txtMainMessage;
    TextView btnCancelMessage,btnSetMessage,txtExplMainMessage;
    //Admin contact dialog
    Dialog contactDailog;
    /**
     * Six contact numbers, pre-filled by SetUIContact and written back under the same keys after
     * the server accepts them.
     */
    EditText txtAdminMob1,txtAdminMob2,txtAdminLand1,txtAdminLand2,txtAdminLand3,txtAdminLand4;
    TextView btnCancelAdminContact,btnApplyAdminContact;

    /**
     * Inflates the layout, binds the main views, wires the buttons, loads the saved state and sets
     * the admin block's visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        // Any exception in setup is caught and dropped, so setup stops at the failing step with no
        // message and the listeners attached before that step still work.
        try {
            // Must exist before any button can be tapped, since the tasks' onPreExecute and the
            // dialog handlers call into objApi.
            objApi=new ApiCall(this);
            settings = getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            btnBack=(ImageButton) findViewById(R.id.btnBack);
            btnApply=(TextView) findViewById(R.id.btnApply);
            switchG=(SwitchCompat) findViewById(R.id.switchG);
            switchC=(SwitchCompat) findViewById(R.id.switchC);
            switchHistory=(SwitchCompat) findViewById(R.id.switchHistory);
            txtLastSetTime=(TextView)findViewById(R.id.txtLastSetTime);
            btnEditPrice=(ImageButton) findViewById(R.id.btnEditPrice);
            btnEditPin=(ImageButton) findViewById(R.id.btnEditPin);
            btnEditProfile=(ImageButton) findViewById(R.id.btnEditProfile);
            txtUserName=(TextView)findViewById(R.id.txtUserName);
            lblCity=(TextView)findViewById(R.id.lblCity);
            txtVersion=(TextView)findViewById(R.id.txtVersion);
            layAdmin=(RelativeLayout)findViewById(R.id.layAdmin);
            btnEditMainMessage=(ImageButton)findViewById(R.id.btnEditMainMessage);
            btnEditNotification=(ImageButton)findViewById(R.id.btnEditNotification);
            btnEditAdminContact=(ImageButton)findViewById(R.id.btnEditAdminContact);
            switchSkip=(SwitchCompat) findViewById(R.id.switchSkip);
            switchWebsite=(SwitchCompat) findViewById(R.id.switchWeb);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current switch states; the local flags change only if the server
                    // replies with msg "Success".
                    new SetSettingApi().execute();
                }
            });

            btnEditPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks the server to send a verification code for App.userMobileNo; on success
                    // the message box's button opens the pin update fragment.
                    new getVerificationApi().execute();
                }
            });

            btnEditPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPriceDialog();
                }
            });
            btnEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowProfileDialog();
                }
            });
            btnEditMainMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowMianMessageDialog();
                }
            });
            btnEditNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowNotificationDialog();
                }
            });
            btnEditAdminContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAdminContactDialog();
                }
            });
            // SetUI writes into the views found above, so it has to run after all the findViewById
            // calls.
            SetUI();
            // If App.userType is null, equals throws, the outer catch swallows it, and layAdmin
            // keeps the visibility set in the layout.
            if(App.userType.equals("A"))
            {
                layAdmin.setVisibility(View.VISIBLE);
            }
            else
            {
                layAdmin.setVisibility(View.GONE);
            }
        }

        catch (Exception e)
        {}
    }

    /**
     * Copies the stored state into the main views; a missing flag key counts as "True", so on a
     * first run all five switches show on.
     */
    public void SetUI()
    {
        try
        {
            // Only the exact string "True" turns a switch on; any other stored value, such as
            // "true" or "False", leaves it off.
            if(settings.getString("clientPriceSetting","True").equals("True"))
            {switchC.setChecked(true);}
            else
            {switchC.setChecked(false);}
            if(settings.getString("guestPriceSetting","True").equals("True"))
            {switchG.setChecked(true);}
            else
            {switchG.setChecked(false);}
            if(settings.getString("historyPriceSetting","True").equals("True"))
            {switchHistory.setChecked(true);}
            else
            {switchHistory.setChecked(false);}
            if(settings.getString("skipSetting","True").equals("True"))
            {switchSkip.setChecked(true);}
            else
            {switchSkip.setChecked(false);}
            if(settings.getString("websiteSetting","True").equals("True"))
            {switchWebsite.setChecked(true);}
            else
            {switchWebsite.setChecked(false);}
            // Built from App's static fields, which UpdateProfileApiCall refreshes; a null field
            // prints as "null" through string concatenation.
            txtUserName.setText(App.firstName+" "+App.lastName);
            lblCity.setText(App.city);
            // Holds the server's "lastChange" text saved by SetRatePriceApiCall; it stays empty
            // until a rate has been set once.
            txtLastSetTime.setText(settings.getString("rateLastInfo",""));
            // Called for its side effect of filling txtVersion.
            getAppVersion();
        }

        catch (Exception e)
        {}
    }

    /**
     * Builds a new price dialog on each call: centred, wrap-content, on a transparent window
     * background, and not closed by outside taps. It then binds its views, wires validation and
     * the exclusive group boxes, and loads the stored rates for the initially checked group.
     */
    public void ShowPriceDialog()
    {
        try
        {
             dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.set_price_layout);
            WindowManager.LayoutParams wmlp=dialog.getWindow().getAttributes();
            wmlp.gravity= Gravity.CENTER;
            wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
            // Only the buttons or the back key close the dialog, so a stray tap cannot throw away
            // typed rates.
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();
            chkClient=(CheckBox)dialog.findViewById(R.id.chkClient);
            chkGuest=(CheckBox)dialog.findViewById(R.id.chkGuest);
            txtGold999=(EditText)dialog.findViewById(R.id.txtGold999);
            txtGold995=(EditText)dialog.findViewById(R.id.txtGold995);
            txtSilverC=(EditText)dialog.findViewById(R.id.txtSilverC);
            txtSilverP=(EditText)dialog.findViewById(R.id.txtSilverP);
            // Error hints are final locals because only the apply listener below uses them.
            final TextView txtExpGold999=(TextView)dialog.findViewById(R.id.txtExpGold999);
            final TextView txtExpGold995=(TextView)dialog.findViewById(R.id.txtExpGold995);
            final TextView txtExpSilverC=(TextView)dialog.findViewById(R.id.txtExpSilverC);
            final TextView txtExpSilverP=(TextView)dialog.findViewById(R.id.txtExpSilverP);
            btnCancelPrice=(TextView)dialog.findViewById(R.id.btnCancelPrice);
            btnApplyPrice=(TextView)dialog.findViewById(R.id.btnApplyPrice);

            // Closes without sending; unsent edits are lost because the next open builds a new
            // dialog and reloads the stored rates.
            btnCancelPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Validates before sending: each rate that is empty after trimming shows its hint and
            // blocks the request, and every field is checked in one pass so all missing fields are
            // flagged at once.
            btnApplyPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // Example: Gold999 "" and SilverP "  " with the other two filled shows
                        // both hints, hides the other two, leaves isVar false, and sends nothing.
                        Boolean isVar=true;
                        if(txtGold999.getText().toString().trim().equals(""))
                        {isVar=false;txtExpGold999.setVisibility(View.VISIBLE);}
                        else
                        {txtExpGold999.setVisibility(View.GONE);}
                        if(txtGold995.getText().toString().trim().equals(""))
                        {isVar=false;txtExpGold995.setVisibility(View.VISIBLE);}
                        else
                        {txtExpGold995.setVisibility(View.GONE);}
                        if(txtSilverC.getText().toString().trim().equals(""))
                        {isVar=false;txtExpSilverC.setVisibility(View.VISIBLE);}
                        else
                        {txtExpSilverC.setVisibility(View.GONE);}
                        if(txtSilverP.getText().toString().trim().equals(""))
                        {isVar=false;txtExpSilverP.setVisibility(View.VISIBLE);}
                        else
                        {txtExpSilverP.setVisibility(View.GONE);}
                        // A request also needs at least one target box checked; no hint is shown
                        // for this case.
                        if(!chkClient.isChecked() && !chkGuest.isChecked())
                        {isVar=false;}
                        if(isVar)
                        {
                            new SetRatePriceApiCall().execute();
                        }
                    }
                    catch (Exception e)
                    {}

                }
            });

            // Checking client unchecks guest and unchecking client checks guest, so exactly one
            // box stays checked; the inputs are then reloaded, which replaces any unsaved edits
            // with the newly selected group's stored rates.
            chkClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chkClient.isChecked())
                    {
                        chkGuest.setChecked(false);
                    }
                    else
                    {
                        chkGuest.setChecked(true);
                    }
                    SetUIPrice();
                }
            });
            // Mirror of the client handler with the roles swapped.
            chkGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(chkGuest.isChecked())
                    {
                        chkClient.setChecked(false);
                    }
                    else
                    {
                        chkClient.setChecked(true);
                    }
                    SetUIPrice();
                }


            });

            // The first load uses the boxes' checked state from the layout.
            SetUIPrice();
        }
        catch (Exception e)
        {}
    }
    /**
     * Fills the four inputs from the checked group's keys (suffix C for client, G for guest), with
     * "00.00" where a group has never been saved. Client wins if both are checked; if neither is,
     * the inputs keep their current text.
     */
    public void SetUIPrice()
    {
        try
        {
            if(chkClient.isChecked())
            {
                txtGold999.setText(settings.getString("gold999RateC","00.00"));
                txtGold995.setText((settings.getString("gold995RateC","00.00")));
                txtSilverC.setText(settings.getString("silverCRateC","00.00"));
                txtSilverP.setText(settings.getString("silverPRateC","00.00"));
            }
            else if(chkGuest.isChecked())
            {
                txtGold999.setText(settings.getString("gold999RateG","00.00"));
                txtGold995.setText((settings.getString("gold995RateG","00.00")));
                txtSilverC.setText(settings.getString("silverCRateG","00.00"));
                txtSilverP.setText(settings.getString("silverPRateG","00.00"));
            }
        }
        catch (Exception e)
        {}
    }
    /**
     * Builds a new profile dialog on each call, with the same window setup as the price dialog,
     * wires cancel and validated apply, and pre-fills the inputs from App's static fields.
     */
    public void ShowProfileDialog()
    {
        try
        {
            ProfileDialog = new Dialog(this);
            ProfileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ProfileDialog.setContentView(R.layout.profile_update_layout);
            WindowManager.LayoutParams wmlp=ProfileDialog.getWindow().getAttributes();
            wmlp.gravity= Gravity.CENTER;
            wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
            ProfileDialog.setCanceledOnTouchOutside(false);
            ProfileDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ProfileDialog.show();
            txtFirstName=(EditText)ProfileDialog.findViewById(R.id.txtFirstName);
            // Hint views stay local and final because only the apply listener toggles them.
            final TextView txtExpFirstName=(TextView)ProfileDialog.findViewById(R.id.txtExpFirstName);
            txtLastName=(EditText)ProfileDialog.findViewById(R.id.txtLastName);
            final TextView txtExpLastName=(TextView)ProfileDialog.findViewById(R.id.txtExpLastName);
            txtCity=(EditText)ProfileDialog.findViewById(R.id.txtCity);
            final TextView txtExpCity=(TextView)ProfileDialog.findViewById(R.id.txtExpCity);
            TextView btnCancelProfile=(TextView)ProfileDialog.findViewById(R.id.btnCancelProfile);
            TextView btnApplyProfile=(TextView)ProfileDialog.findViewById(R.id.btnApplyProfile);

            btnCancelProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     ProfileDialog.dismiss();
                }
            });

            btnApplyProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        // All three fields must be non-empty after trimming; each empty one shows
                        // its own hint, and the request starts only when none is empty.
                        Boolean isVal=true;
                        if(txtFirstName.getText().toString().trim().equals(""))
                        {isVal=false;txtExpFirstName.setVisibility(View.VISIBLE);}
                        else
                        {txtExpFirstName.setVisibility(View.GONE);}
                        if(txtLastName.getText().toString().trim().equals(""))
                        {isVal=false;txtExpLastName.setVisibility(View.VISIBLE);}
                        else
                        {txtExpLastName.setVisibility(View.GONE);}
                        if(txtCity.getText().toString().trim().equals(""))
                        {isVal=false;txtExpCity.setVisibility(View.VISIBLE);}
                        else
                        {txtExpCity.setVisibility(View.GONE);}

                        if(isVal)
                        {
                            new UpdateProfileApiCall().execute();
                        }
                    }
                    catch (Exception e)
                    {}
                }
            });

            // Pre-fill happens after the listeners are attached; App's fields already hold the
            // last successful update, so reopening shows the saved values.
            txtFirstName.setText(App.firstName);
            txtLastName.setText(App.lastName);
            txtCity.setText(App.city);
        }
        catch (Exception e)
        {}
    }
    private String getAppVersion()
    {
        String currentAppVer="";
        try
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtVersion.setText(pInfo.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            txtVersion.setText("1.0.0.0");
        }
        return currentAppVer;
    }

    /**
     * Builds a new notification dialog on each call; Set validates title and message, checks the
     * network, then starts SendNotificationApiCall. While offline a SnackBar appears and the
     * dialog stays open with its text intact.
     */
    public void ShowNotificationDialog()
    {
        try
        {
            dialogNotification=new Dialog(this);
            dialogNotification.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNotification.setContentView(R.layout.notification_dialog_layout);
            WindowManager.LayoutParams wmlp=dialogNotification.getWindow().getAttributes();
            wmlp.gravity= Gravity.CENTER;
            wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
            dialogNotification.setCanceledOnTouchOutside(false);
            dialogNotification.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogNotification.show();
            txtTitleNoti=(EditText)dialogNotification.findViewById(R.id.txtTitleNoti);
            txtMessageNoti=(EditText)dialogNotification.findViewById(R.id.txtMessageNoti);
            btnCancelNoti=(TextView)dialogNotification.findViewById(R.id.btnCancelNoti);
            btnSetNoti=(TextView)dialogNotification.findViewById(R.id.btnSetNoti);
            txtExplTilteNoti=(TextView)dialogNotification.findViewById(R.id.txtExplTilteNoti);
            txtExplMessageNoti=(TextView)dialogNotification.findViewById(R.id.txtExplMessageNoti);
            chkClientNotify=(CheckBox)dialogNotification.findViewById(R.id.chkClientNotify);
            chkGuestNotify=(CheckBox)dialogNotification.findViewById(R.id.chkGuestNotify);
            btnCancelNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogNotification.dismiss();
                }
            });

            btnSetNoti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        Boolean isVal=true;
                        // Both fields are checked before deciding, so both hints can appear
                        // together.
                        if(txtTitleNoti.getText().toString().trim().equals(""))
                        {isVal=false;txtExplTilteNoti.setVisibility(View.VISIBLE);}
                        else
                        {txtExplTilteNoti.setVisibility(View.GONE);}
                        if(txtMessageNoti.getText().toString().trim().equals(""))
                        {isVal=false;txtExplMessageNoti.setVisibility(View.VISIBLE);}
                        else
                        {txtExplMessageNoti.setVisibility(View.GONE);}

                        if(isVal)
                        {
                            // The network check comes only after validation, so the offline
                            // SnackBar appears only for complete input.
                            if(objApi.isNetworkAvailable())
                            {
                                new SendNotificationApiCall().execute();
                            }
                            else
                            {
                                SnackBar objSnack = new SnackBar(setting_activity.this, "Please check your internet connection.");
                                objSnack.show();
                            }
                        }
                    }
                    catch (Exception e)
                    {}
                }
            });
            // Same exclusive toggling as the price boxes, but nothing is reloaded here; the boxes
            // decide only the "notificationFor" value.
            chkClientNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if(chkClientNotify.isChecked())
                        {chkGuestNotify.setChecked(false);}
                        else
                        {chkGuestNotify.setChecked(true);}
                    }
                    catch (Exception e)
                    {}
                }
            });
            chkGuestNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if(chkGuestNotify.isChecked())
                        {chkClientNotify.setChecked(false);}
                        else
                        {chkClientNotify.setChecked(true);}
                    }
                    catch (Exception e)
                    {}
                }
            });
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Builds a new main message dialog on each call; the input starts empty or with the layout's
     * text, and Set requires non-empty text and a network connection before starting
     * SetMainMessageApiCall.
     */
    public void ShowMianMessageDialog()
    {
        try
        {
            dialogMessage=new Dialog(this);
            dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMessage.setContentView(R.layout.main_message_layout);
            WindowManager.LayoutParams wmlp=dialogMessage.getWindow().getAttributes();
            wmlp.gravity= Gravity.CENTER;
            wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
            dialogMessage.setCanceledOnTouchOutside(false);
            dialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogMessage.show();
            txtMainMessage=(EditText)dialogMessage.findViewById(R.id.txtMainMessage);
            txtExplMainMessage=(TextView)dialogMessage.findViewById(R.id.txtExplMainMessage);
            btnCancelMessage=(TextView)dialogMessage.findViewById(R.id.btnCancelMessage);
            btnSetMessage=(TextView)dialogMessage.findViewById(R.id.btnSetMessage);

            btnCancelMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogMessage.dismiss();
                }
            });

            btnSetMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // This handler has no try block, so an exception here is not caught inside
                     // the listener.
                     Boolean isVal=true;
                    if(txtMainMessage.getText().toString().trim().equals(""))
                    { isVal=false;txtExplMainMessage.setVisibility(View.VISIBLE);}
                    else
                    {txtExplMainMessage.setVisibility(View.GONE);}
                    if(isVal)
                    {
                        if(objApi.isNetworkAvailable())
                        {
                            new SetMainMessageApiCall().execute();
                        }
                        else
                        {
                            SnackBar objSnack = new SnackBar(setting_activity.this, "Please check your internet connection.");
                            objSnack.show();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {}
    }

    /**
     * Builds a new contact dialog on each call and pre-fills it from preferences; Apply does no
     * field validation, so empty numbers are sent as empty strings, and it needs only a network
     * connection.
     */
    public void ShowAdminContactDialog()
    {
        try
        {
            contactDailog=new Dialog(this);
            contactDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contactDailog.setContentView(R.layout.admin_contact_layout);
            WindowManager.LayoutParams wmlp=contactDailog.getWindow().getAttributes();
            wmlp.gravity= Gravity.CENTER;
            wmlp.width=WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height=WindowManager.LayoutParams.WRAP_CONTENT;
            contactDailog.setCanceledOnTouchOutside(false);
            contactDailog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            contactDailog.show();
            txtAdminMob1=(EditText)contactDailog.findViewById(R.id.txtAdminMob1);
            txtAdminMob2=(EditText)contactDailog.findViewById(R.id.txtAdminMob2);
            txtAdminLand1=(EditText)contactDailog.findViewById(R.id.txtAdminLand1);
            txtAdminLand2=(EditText)contactDailog.findViewById(R.id.txtAdminLand2);
            txtAdminLand3=(EditText)contactDailog.findViewById(R.id.txtAdminLand3);
            txtAdminLand4=(EditText)contactDailog.findViewById(R.id.txtAdminLand4);
            btnCancelAdminContact=(TextView) contactDailog.findViewById(R.id.btnCancelAdminContact);
            btnApplyAdminContact=(TextView) contactDailog.findViewById(R.id.btnApplyAdminContact);
            btnCancelAdminContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactDailog.dismiss();
                }
            });
            btnApplyAdminContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        if(objApi.isNetworkAvailable())
                        {
                            new setAdminContactApiCall().execute();
                        }
                        else
                        {
                            SnackBar objSnack = new SnackBar(setting_activity.this, "Please check your internet connection.");
                            objSnack.show();
                        }
                    }
                    catch (Exception e)
                    {}
                }
            });
            // Must run after the six fields are rebound above so that the stored numbers go into
            // this dialog's inputs.
            SetUIContact();;
        }
        catch (Exception e)
        {}
    }

    /**
     * Loads the six stored contact numbers, each defaulting to "" when the key has never been
     * saved.
     */
    public void SetUIContact()
    {
        try
        {
            txtAdminMob1.setText(settings.getString("mobile1",""));
            txtAdminMob2.setText(settings.getString("mobile2",""));
            txtAdminLand1.setText(settings.getString("landLine1",""));
            txtAdminLand2.setText(settings.getString("landLine2",""));
            txtAdminLand3.setText(settings.getString("landLine3",""));
            txtAdminLand4.setText(settings.getString("landLine4",""));
        }
        catch (Exception e)
        {}
    }

    /**
     * Sends the six trimmed contact numbers with App.userId to InsertAdminContact and stores them
     * locally only on success. The result is "Success" only when the reply has
     * InsertAdminContactResult with serStatus true and msg "Success"; a null reply, a false status
     * or another msg leave the initial "Exception", and a thrown exception sets it again.
     */
    private class setAdminContactApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }


        @Override
        protected String doInBackground(Void... voids) {
            // The initial object is replaced by the call result, so only the null check below
            // matters.
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                inputJson.put("userId", App.userId);
                inputJson.put("mobile1", txtAdminMob1.getText().toString().trim());
                inputJson.put("mobile2", txtAdminMob2.getText().toString().trim());
                inputJson.put("landLine1", txtAdminLand1.getText().toString().trim());
                inputJson.put("landLine2", txtAdminLand2.getText().toString().trim());
                inputJson.put("landLine3", txtAdminLand3.getText().toString().trim());
                inputJson.put("landLine4", txtAdminLand4.getText().toString().trim());
                // A new ApiCall instance makes the request; the reply is expected to wrap its
                // status object under the "<Method>Result" key.
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/SingleApi.svc/InsertAdminContact");
                if(jsonReader!=null)
                {
                    // getJSONObject throws when the key is missing, and the catch below turns that
                    // into "Exception".
                    JSONObject getResult=jsonReader.getJSONObject("InsertAdminContactResult");
                    if(getResult.getBoolean("serStatus"))
                    {
                        if(getResult.getString("msg").equals("Success"))
                        {CallResult="Success";}
                    }
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is closed in its own try so that a failure there cannot skip the result
            // handling.
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    // Values are read again from the inputs rather than from the sent JSON; each
                    // key is committed separately with a synchronous commit.
                    settings.edit().putString("mobile1",txtAdminMob1.getText().toString().trim()).commit();
                    settings.edit().putString("mobile2",txtAdminMob2.getText().toString().trim()).commit();
                    settings.edit().putString("landLine1",txtAdminLand1.getText().toString().trim()).commit();
                    settings.edit().putString("landLine2",txtAdminLand2.getText().toString().trim()).commit();
                    settings.edit().putString("landLine3",txtAdminLand3.getText().toString().trim()).commit();
                    settings.edit().putString("landLine4",txtAdminLand4.getText().toString().trim()).commit();
                    objApi.showMessageBoxOk("Successfully","Admin Contact number set successfully.");
                    // The dialog is closed only on success; on failure it stays open with the
                    // entered numbers so the user can retry.
                    contactDailog.dismiss();
                }
                else
                {
                    objApi.showMessageBoxOk("Error","Something went wrong try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Posts the trimmed main message with App.userId to AddMainMessage; nothing is stored locally,
     * and success is reported only when serStatus is true and msg is "Success".
     */
    public class SetMainMessageApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }


        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                inputJson.put("mainMessage", txtMainMessage.getText().toString().trim());
                inputJson.put("userId", App.userId);
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/SingleApi.svc/AddMainMessage");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("AddMainMessageResult");
                    if(getResult.getBoolean("serStatus"))
                    {
                        if(getResult.getString("msg").equals("Success"))
                        {CallResult="Success";}
                    }
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    objApi.showMessageBoxOk("Set","Main message set successfully.");
                    // On failure the dialog stays open so the text can be resent.
                    dialogMessage.dismiss();
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Posts title, message, target and App.userId to SendNotification; the reply is reduced to
     * "Success" the same way as in the other tasks, and nothing is stored locally.
     */
    public class SendNotificationApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }


        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                inputJson.put("message", txtMessageNoti.getText().toString().trim());
                inputJson.put("title", txtTitleNoti.getText().toString().trim());
                inputJson.put("userId", App.userId);
                // Only chkClientNotify is read: checked gives "C", otherwise "G", so if neither
                // box was ever clicked and the layout leaves both unchecked, the target is "G".
                if(chkClientNotify.isChecked())
                {inputJson.put("notificationFor", "C");}
                else
                {inputJson.put("notificationFor", "G");}
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/SingleApi.svc/SendNotification");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("SendNotificationResult");
                    if(getResult.getBoolean("serStatus"))
                    {
                        if(getResult.getString("msg").equals("Success"))
                        {CallResult="Success";}
                    }
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    objApi.showMessageBoxOk("Send","Notification send successfully.");
                    dialogNotification.dismiss();
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Posts the five switch states and App.userId to InsertSetting, then saves them as
     * "True"/"False" strings only when the server's msg is "Success".
     */
    private class SetSettingApi extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Unlike the other tasks, onPreExecute catches errors from showProgress, so the
            // request still runs if the spinner fails.
            try
            {objApi.showProgress();}
            catch (Exception e)
            {}
        }


        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                // Sent as JSON booleans, while the local copy is stored as strings because SetUI
                // compares against the text "True".
                inputJson.put("isOnG",switchG.isChecked());
                inputJson.put("isOnC",switchC.isChecked());
                inputJson.put("isOnHistory",switchHistory.isChecked());
                inputJson.put("isOnSkip", switchSkip.isChecked());
                inputJson.put("isOnWebsite", switchWebsite.isChecked());
                inputJson.put("userId", App.userId);
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/SingleApi.svc/InsertSetting");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("InsertSettingResult");
                    // The server's msg is passed through as is; onPostExecute treats only the
                    // exact text "Success" as success, and a false serStatus leaves "Exception".
                    if(getResult.getBoolean("serStatus"))
                    {CallResult=getResult.getString("msg");}
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    // Example: switchC off and switchG on store clientPriceSetting "False" and
                    // guestPriceSetting "True", and the next SetUI shows the same states. On
                    // failure the switches keep the user's changes but the preferences do not, so
                    // reopening the screen shows the last accepted states.
                    if(switchC.isChecked())
                    {
                        settings.edit().putString("clientPriceSetting","True").commit();
                    }
                    else
                    {
                        settings.edit().putString("clientPriceSetting","False").commit();
                    }
                    if(switchG.isChecked())
                    {
                        settings.edit().putString("guestPriceSetting","True").commit();
                    }
                    else
                    {
                        settings.edit().putString("guestPriceSetting","False").commit();
                    }
                    if(switchHistory.isChecked())
                    {
                        settings.edit().putString("historyPriceSetting","True").commit();
                    }
                    else
                    {
                        settings.edit().putString("historyPriceSetting","False").commit();
                    }
                    if(switchSkip.isChecked())
                    {
                        settings.edit().putString("skipSetting","True").commit();
                    }
                    else
                    {
                        settings.edit().putString("skipSetting","False").commit();
                    }
                    if(switchWebsite.isChecked())
                    {
                        settings.edit().putString("websiteSetting","True").commit();
                    }
                    else
                    {
                        settings.edit().putString("websiteSetting","False").commit();
                    }
                    // Shown only after all five commits above.
                    objApi.showMessageBoxOk("Successful","Change setting successfully.");
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Requests a verification code for App.userMobileNo, with verFor "P", from the Verification
     * service. It has no onPreExecute, so no spinner is started before the request even though
     * onPostExecute calls closeProgerss.
     */
    private class getVerificationApi extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                inputJson.put("mobileNo", App.userMobileNo);
                inputJson.put("verFor", "P");
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/LoginSignUp.svc/Verification");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("VerificationResult");
                    if(getResult.getBoolean("serStatus"))
                    {
                        // "Success" requires both serStatus true and msg "Success"; anything else
                        // is reported as an error.
                        if(getResult.getString("msg").equals("Success"))
                        {
                            CallResult="Success";
                        }
                    }
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    // The box shows one button labelled "OK" whose default action is replaced just
                    // below.
                    objApi.showMessageBox("Successful","Verification code sent successfully.","OK","",false);
                    // The listener is attached after showMessageBox returns and uses objApi's
                    // btnYes and msgDialog fields; tapping closes the message and shows
                    // update_pin_setting_frag through the activity's framework FragmentManager.
                    objApi.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            objApi.msgDialog.dismiss();
                            update_pin_setting_frag frag=new update_pin_setting_frag();
                            frag.show(getFragmentManager(),"Update Pin");
                        }
                    });
                }
                else
                {
                    objApi.showMessageBoxOk("Error","Something went wrong try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Posts the trimmed first name, last name and city with App.userId to UpdateProfile; on an
     * exact "Success" msg it updates App's static fields, the stored preferences and the header
     * views, then closes the dialog.
     */
    public class UpdateProfileApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }


        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                inputJson.put("firstName",txtFirstName.getText().toString().trim());
                inputJson.put("lastName",txtLastName.getText().toString().trim());
                inputJson.put("city",txtCity.getText().toString().trim());
                inputJson.put("userId", App.userId);
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/LoginSignUp.svc/UpdateProfile");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("UpdateProfileResult");
                    if(getResult.getBoolean("serStatus"))
                    {CallResult=getResult.getString("msg");}
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                    // App's field is set first and then stored, so the header text and the next
                    // dialog pre-fill use the same trimmed value that was saved.
                    App.firstName=txtFirstName.getText().toString().trim();
                    settings.edit().putString("firstName", App.firstName).commit();
                    App.lastName=txtLastName.getText().toString().trim();
                    settings.edit().putString("lastName", App.lastName).commit();
                    App.city=txtCity.getText().toString().trim();
                    settings.edit().putString("city", App.city).commit();
                    // Refreshes the main layout at once, since SetUI runs only in onCreate.
                    txtUserName.setText(App.firstName + " " + App.lastName);
                    lblCity.setText(App.city);
                     objApi.showMessageBoxOk("Successful","Profile update successfully.");
                    ProfileDialog.dismiss();
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

    /**
     * Posts the four rate strings, App.userId and a target code to InsertRateDetail, then stores
     * the sent rates under the target group's keys and shows the server's last-change text.
     */
    public class SetRatePriceApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            objApi.showProgress();
        }


        @Override
        protected String doInBackground(Void... voids) {
            JSONObject jsonReader=new JSONObject();
            String CallResult="Exception";
            try
            {
                JSONObject inputJson=new JSONObject();
                // Rates are sent as the trimmed text, without number parsing, so the stored
                // default "00.00" is sent as that text.
                inputJson.put("gold999Rate",txtGold999.getText().toString().trim());
                inputJson.put("gold995Rate",txtGold995.getText().toString().trim());
                inputJson.put("silverCRate",txtSilverC.getText().toString().trim());
                inputJson.put("silverPRate",txtSilverP.getText().toString().trim());
                inputJson.put("userId",App.userId);
                // The both-checked case must be tested first, or the "G" branch would take it;
                // with neither checked no "rateFor" key is added, but the apply handler blocks
                // that case before the task starts.
                if(chkClient.isChecked() && chkGuest.isChecked())
                {inputJson.put("rateFor", "A");}
                else if(chkGuest.isChecked())
                {inputJson.put("rateFor", "G");}
                else if(chkClient.isChecked())
                {inputJson.put("rateFor", "C");}
                jsonReader=new ApiCall(setting_activity.this).ApiCall(inputJson.toString(),"/SingleApi.svc/InsertRateDetail");
                if(jsonReader!=null)
                {
                    JSONObject getResult=jsonReader.getJSONObject("InsertRateDetailResult");
                    // This write runs on the background thread whenever serStatus is true, before
                    // msg is checked; onPostExecute reads the value back only on success.
                    if(getResult.getBoolean("serStatus"))
                    {   settings.edit().putString("rateLastInfo",getResult.getString("lastChange")).commit();
                        CallResult=getResult.getString("msg");}
                }
            }
            catch (Exception e)
            {
                CallResult="Exception";
            }
            return CallResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try{objApi.closeProgerss();}catch (Exception e){}
            try
            {
                if(result.equals("Success"))
                {
                   // Client checked writes the C keys; otherwise the G keys. When both boxes are
                   // checked only the C keys are written.
                   if(chkClient.isChecked())
                    {
                        settings.edit().putString("gold999RateC",txtGold999.getText().toString().trim()).commit();
                        settings.edit().putString("gold995RateC",txtGold995.getText().toString().trim()).commit();
                        settings.edit().putString("silverCRateC",txtSilverC.getText().toString().trim()).commit();
                        settings.edit().putString("silverPRateC",txtSilverP.getText().toString().trim()).commit();
                    }
                    else
                    {
                        settings.edit().putString("gold999RateG",txtGold999.getText().toString().trim()).commit();
                        settings.edit().putString("gold995RateG",txtGold995.getText().toString().trim()).commit();
                        settings.edit().putString("silverCRateG",txtSilverC.getText().toString().trim()).commit();
                        settings.edit().putString("silverPRateG",txtSilverP.getText().toString().trim()).commit();
                    }
                    objApi.showMessageBoxOk("Successful", "Rate set successfully.");
                    // Re-reads rateLastInfo, which doInBackground committed, so the label shows
                    // the server's latest change text.
                    txtLastSetTime.setText(settings.getString("rateLastInfo",""));
                    // The price dialog closes only on success; on failure it stays open with the
                    // entered rates.
                    dialog.dismiss();
                }
                else
                {
                    objApi.showMessageBoxOk("Oops !","Something went wrong please try again later.");
                }
            }
            catch (Exception e)
            {}
        }
    }

}

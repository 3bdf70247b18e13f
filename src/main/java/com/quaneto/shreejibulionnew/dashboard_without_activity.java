/*
 * Shows live gold, silver and rupee rates on a dashboard. The price area is gated by a stored
 * guest price setting and by a once-a-day ad. onCreate binds the views and fills the contact
 * labels and admin message from the AppSettings preferences. When prices are allowed, it paints
 * the cached rates and starts a request loop that fetches new rates, stores them under LiveRateG
 * and repaints them; a swipe or the refresh menu item runs a single fetch instead. The ad listener
 * and onCreate share the AddDate key, and the notification menu icon is rebuilt from
 * App.NotificationSize both when the menu is created and after a short delay.
 */
package com.quaneto.shreejibulionnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class dashboard_without_activity extends ActionBarActivity {
    /**
     * Holds the price rows. Its visibility is first set by the guest check and then overridden by
     * the ad-date check further down in onCreate.
     */
    ScrollView scroll;
    /**
     * layError replaces the prices when the guest setting is not "True". layAddLayout holds the ad
     * area and is hidden once AddDate matches today.
     */
    RelativeLayout layError, layAddLayout;
    SharedPreferences settings;
    RelativeLayout buttonLayout;
    /**
     * Besides showing prices, each label's current text serves as the previous price that
     * SetLivePrice compares against to choose a colour.
     */
    TextView txtGoldPrice, txtSilverPrice, txtInrPrice, txtGold999Price, txtGold995Price, txtSilverCPrice, txtSilverPPrice;
    SwipeRefreshLayout refreshView;
    View barView;
    /**
     * Used only for showProgress and closeProgerss on the UI thread; the background tasks build
     * their own ApiCall instances.
     */
    ApiCall objApi;
    TextView txtCount;
    TextView txtAdminMessage;
    /**
     * Request code passed with each startActivityForResult that opens notification_activity.
     */
    int notificationCode = 6;
    /**
     * Set by onCreateOptionsMenu and null until then; SetNotificationView reads it.
     */
    Menu menu;
    TextView lblMobile1, lblMobile2, lblLandLine1, lblLandLine2, lblLandLine3, lblLandLine4;
    /**
     * The dd/MM/yyyy text form is used both to store AddDate and to compare it, so the comparison
     * is by calendar day, not by time.
     */
    SimpleDateFormat df;
    /**
     * Captured once in onCreate, so the start-up ad check uses the day the screen was created.
     */
    Calendar c;
    AdView mAdView;

    private EasyTracker easyTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_without_layout);

        try {

            mAdView = (AdView) findViewById(R.id.adView);


            df = new SimpleDateFormat("dd/MM/yyyy");
            c = Calendar.getInstance();
            // This class writes LiveRateG and AddDate here and only reads the other keys.
            settings = getSharedPreferences("AppSettings", MODE_PRIVATE);
            objApi = new ApiCall(this);


            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Inflated with attachToRoot false and then added by hand, so barView refers to the
            // inflated layout itself rather than to the toolbar.
            barView = LayoutInflater.from(this).inflate(R.layout.appbar_dashboard, toolbar, false);
            toolbar.addView(barView);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }

            txtGoldPrice = (TextView) findViewById(R.id.txtGoldPrice);
            txtSilverPrice = (TextView) findViewById(R.id.txtSilverPrice);
            txtInrPrice = (TextView) findViewById(R.id.txtInrPrice);

            txtGold999Price = (TextView) findViewById(R.id.txtGold999Price);
            txtGold995Price = (TextView) findViewById(R.id.txtGold995Price);
            txtSilverCPrice = (TextView) findViewById(R.id.txtSilverCPrice);
            txtSilverPPrice = (TextView) findViewById(R.id.txtSilverPPrice);


            layError = (RelativeLayout) findViewById(R.id.layError);
            layAddLayout = (RelativeLayout) findViewById(R.id.layAddLayout);

            txtAdminMessage = (TextView) findViewById(R.id.txtAdminMessage);
            refreshView = (SwipeRefreshLayout) findViewById(R.id.refreshView);
            scroll = (ScrollView) findViewById(R.id.scroll);


            lblMobile1 = (TextView) findViewById(R.id.lblMobile1);
            lblMobile2 = (TextView) findViewById(R.id.lblMobile2);
            lblLandLine1 = (TextView) findViewById(R.id.lblLandLine1);
            lblLandLine2 = (TextView) findViewById(R.id.lblLandLine2);
            lblLandLine3 = (TextView) findViewById(R.id.lblLandLine3);
            lblLandLine4 = (TextView) findViewById(R.id.lblLandLine4);


            // Missing keys fall back to "", which leaves the label blank; a blank contact label
            // also makes its click handler below do nothing.
            txtAdminMessage.setText(settings.getString("messageInfo", ""));


            lblMobile1.setText(settings.getString("mobile1", ""));
            lblMobile2.setText(settings.getString("mobile2", ""));
            lblLandLine1.setText(settings.getString("landLine1", ""));
            lblLandLine2.setText(settings.getString("landLine2", ""));
            lblLandLine3.setText(settings.getString("landLine3", ""));
            lblLandLine4.setText(settings.getString("landLine4", ""));


            // A swipe goes through RefreshContent, which waits a second before making a one-off
            // fetch.
            refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    RefreshContent();
                }


            });
            // Only the exact string "True" shows prices; any other stored value shows layError and
            // starts no polling.
            if (!settings.getString("guestPriceSetting", null).equals("True")) {
                layError.setVisibility(View.VISIBLE);
                scroll.setVisibility(View.GONE);

            } else {
                layError.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                // Paints the cached LiveRateG rates first, so the labels have values before the
                // first network reply arrives.
                SetLivePrice();
                // Starts the self-repeating fetch chain, in which each onPostExecute queues the
                // next request.
                LiveDataApiCall call = new LiveDataApiCall();
                call.execute();
            }

            // This runs after a one-second background wait so that onCreateOptionsMenu has had
            // time to store menu. If menu is still null, SetNotificationView throws internally and
            // onCreateOptionsMenu sets the icon up when it comes.
            SetNotificationViewAsync asyncTask = new SetNotificationViewAsync();
            asyncTask.execute();


            // Opens the notification screen on top of this one at start-up with plain
            // startActivity, so no result comes back from this launch.
            if (App.isNotification.equals("Yes")) {
                Intent intent = new Intent(this, notification_activity.class);
                startActivity(intent);
            }


            // Each contact label dials its own text. An empty label is ignored; otherwise an
            // ACTION_CALL intent is sent with "tel:" followed by the label text.
            lblMobile1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblMobile1.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblMobile1.getText()));
                        startActivity(callIntent);
                    }
                }
            });

            lblMobile2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblMobile2.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblMobile2.getText()));
                        startActivity(callIntent);
                    }
                }
            });
            lblLandLine1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblLandLine1.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblLandLine1.getText()));
                        startActivity(callIntent);
                    }
                }
            });
            lblLandLine2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblLandLine2.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblLandLine2.getText()));
                        startActivity(callIntent);
                    }
                }
            });
            lblLandLine3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblLandLine3.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblLandLine3.getText()));
                        startActivity(callIntent);
                    }
                }
            });
            lblLandLine4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!lblLandLine4.getText().toString().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + lblLandLine4.getText()));
                        startActivity(callIntent);
                    }
                }
            });


            // Only onAdLeftApplication does any work here; the other callbacks just defer to
            // AdListener.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();


                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);


                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    try {

                        // Starts another self-repeating LiveDataApiCall chain, whatever the guest
                        // setting, alongside any chain begun in onCreate.
                        LiveDataApiCall call = new LiveDataApiCall();
                        call.execute();

                        // Uses a fresh Calendar, so the date saved is the day of the tap, in the
                        // same dd/MM/yyyy form that onCreate compares.
                        final String date = df.format(Calendar.getInstance().getTime());

                        // commit writes synchronously, so AddDate is stored before the views
                        // change. Any failure in this block is swallowed by the empty catch.
                        settings.edit()
                                .putString("AddDate", date)
                                .commit();
                        // the ad opens the prices only where the guest price setting shows them
                        scroll.setVisibility("True".equals(settings.getString("guestPriceSetting", null)) ? View.VISIBLE : View.GONE);
                        layAddLayout.setVisibility(View.GONE);
                        mAdView.setVisibility(View.GONE);
                    } catch (Exception e) {

                    }


                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            // AddDate defaults to "", which never equals a formatted date, so a launch with no
            // stored date shows the ad.
            final String StoreDate = settings.getString("AddDate", "");

            // Prices are shown directly if the ad was already clicked today
            if (StoreDate.equals(df.format(c.getTime()))) {
                scroll.setVisibility("True".equals(settings.getString("guestPriceSetting", null)) ? View.VISIBLE : View.GONE);
                layAddLayout.setVisibility(View.GONE);
                mAdView.setVisibility(View.GONE);

            } else {
                // Hides the prices even when the guest check above showed them, because this block
                // runs after it; they come back only through onAdLeftApplication.
                scroll.setVisibility(View.GONE);
                layAddLayout.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                // A default request with no extra options; its outcome arrives through the
                // listener set above.
                mAdView.loadAd(adRequest);

            }


        } catch (Exception e) {

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before SetNotificationView runs, because that method reads this field.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // The first of two icon setups; the delayed task calls SetNotificationView again and
        // replaces the action view.
        SetNotificationView();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.refresh:
                try {

                    // The progress opened here is closed by LiveDataSingleApiCall.onPostExecute;
                    // this is a one-shot fetch, not the repeating chain.
                    objApi.showProgress();
                    LiveDataSingleApiCall call = new LiveDataSingleApiCall();
                    call.execute();
                } catch (Exception e) {

                }
                break;
            case R.id.notification:
                Intent intentnoti = new Intent(this, notification_activity.class);
                // Uses the same request code as the action-view click listener set in
                // SetNotificationView.
                startActivityForResult(intentnoti, notificationCode);
                break;
            case R.id.signIn:
                Intent intent = new Intent(this, signin_activity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Every handled item still falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the notification menu item's action view. When App.NotificationSize is non-null it
     * uses a badge layout showing that value as the count; otherwise it uses a default layout with
     * a gray icon. Either way the action view gets a click listener that opens
     * notification_activity for a result, because taps land on the custom view. Any exception,
     * such as menu not yet being set, is swallowed; a null menu throws at findItem before anything
     * changes, so an early call has no effect.
     */
    public void SetNotificationView() {

        try {
            if (App.NotificationSize != null) {

                final MenuItem mi = menu.findItem(R.id.notification);
                mi.setActionView(R.layout.notification_botton_layout);
                buttonLayout = (RelativeLayout) mi.getActionView();
                txtCount = (TextView) buttonLayout.findViewById(R.id.txtCount);
                // The count is shown exactly as held, since the value goes straight to setText.
                txtCount.setText(App.NotificationSize);

                buttonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentNotification = new Intent(dashboard_without_activity.this, notification_activity.class);

                        startActivityForResult(intentNotification, notificationCode);

                    }
                });


            } else {
                final MenuItem mi = menu.findItem(R.id.notification);
                mi.setActionView(R.layout.notification_def_layout);
                mi.setIcon(getResources().getDrawable(R.drawable.imgnotification_gray));

                buttonLayout = (RelativeLayout) mi.getActionView();


                buttonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentNotification = new Intent(dashboard_without_activity.this, notification_activity.class);
                        startActivityForResult(intentNotification, notificationCode);
                    }
                });
            }


        } catch (Exception e) {

        }

    }

    /**
     * The Handler binds to the calling thread, which is the UI thread when onRefresh calls it, so
     * the task executes there after a 1000 ms delay.
     */
    public void RefreshContent() {


        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {

                    LiveDataSingleApiCall call = new LiveDataSingleApiCall();
                    call.execute();
                } catch (Exception e) {

                }


            }
        }, 1000);
    }

    /**
     * Resets all seven labels to "-". Because "-" does not parse as a float, the next SetLivePrice
     * sets the text without changing the colour.
     */
    public void SetBasicLivePrice() {
        try {
            txtGoldPrice.setText("-");
            txtSilverPrice.setText("-");
            txtInrPrice.setText("-");

            txtGold995Price.setText("-");
            txtGold999Price.setText("-");
            txtSilverCPrice.setText("-");
            txtSilverPPrice.setText("-");

        } catch (Exception e) {

        }
    }

    /**
     * Paints the rates stored under LiveRateG into the seven labels. For each key it compares the
     * new value with the label's current text as floats: a higher value turns the label green, a
     * lower one red, and an equal one keeps its colour. It then sets the text, or "-" when the
     * value is the string "null". For example, a label showing "1250.5" with a new value of "1251"
     * turns green and shows "1251", while a new value of "1249" turns red. If either side fails to
     * parse, such as a label showing "-", the catch sets the text with no colour change.
     */
    public void SetLivePrice() {
        try {

            // The stored JSON comes from the last successful fetch; text that fails to parse lands
            // in the outer catch and leaves every label as it was.
            final JSONObject obj = new JSONObject(settings.getString("LiveRateG", null));
            if (obj != null) {

                try {
                    if (Float.parseFloat(obj.getString("goldDollar")) >= Float.parseFloat(txtGoldPrice.getText().toString())) {
                        // This inner check keeps an unchanged price from turning green, so equal
                        // values keep their previous colour.
                        if (Float.parseFloat(obj.getString("goldDollar")) != Float.parseFloat(txtGoldPrice.getText().toString())) {
                            txtGoldPrice.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtGoldPrice.setTextColor(getResources().getColor(R.color.red));
                    }

                    // A JSON null comes back from getString as the text "null" and is shown as
                    // "-".
                    if (!obj.getString("goldDollar").equals("null")) {
                        txtGoldPrice.setText(obj.getString("goldDollar"));
                    } else {
                        txtGoldPrice.setText("-");
                    }
                } catch (Exception e) {
                    // Runs when either number fails to parse. A missing key throws again here,
                    // escapes to the outer catch and skips the prices after this one.
                    if (!obj.getString("goldDollar").equals("null")) {
                        txtGoldPrice.setText(obj.getString("goldDollar"));
                    } else {
                        txtGoldPrice.setText("-");
                    }
                }


                // Same compare, colour and set steps for silverDollar. Each key has its own try,
                // so one unparsable number does not stop the rest.
                try {
                    if (Float.parseFloat(obj.getString("silverDollar")) >= Float.parseFloat(txtSilverPrice.getText().toString())) {
                        if (Float.parseFloat(obj.getString("silverDollar")) != Float.parseFloat(txtSilverPrice.getText().toString())) {
                            txtSilverPrice.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtSilverPrice.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (!obj.getString("silverDollar").equals("null")) {
                        txtSilverPrice.setText(obj.getString("silverDollar"));
                    } else {
                        txtSilverPrice.setText("-");
                    }

                } catch (Exception e) {
                    if (!obj.getString("silverDollar").equals("null")) {
                        txtSilverPrice.setText(obj.getString("silverDollar"));
                    } else {
                        txtSilverPrice.setText("-");
                    }
                }


                try {
                    if (Float.parseFloat(obj.getString("inr")) >= Float.parseFloat(txtInrPrice.getText().toString())) {
                        if (Float.parseFloat(obj.getString("inr")) != Float.parseFloat(txtInrPrice.getText().toString())) {
                            txtInrPrice.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtInrPrice.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (!obj.getString("inr").equals("null")) {
                        txtInrPrice.setText(obj.getString("inr"));
                    } else {
                        txtInrPrice.setText("-");
                    }
                } catch (Exception e) {
                    if (!obj.getString("inr").equals("null")) {
                        txtInrPrice.setText(obj.getString("inr"));
                    } else {
                        txtInrPrice.setText("-");
                    }
                }


                try {
                    if (Float.parseFloat(obj.getString("gold999")) >= Float.parseFloat(txtGold999Price.getText().toString())) {
                        if (Float.parseFloat(obj.getString("gold999")) != Float.parseFloat(txtGold999Price.getText().toString())) {
                            txtGold999Price.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtGold999Price.setTextColor(getResources().getColor(R.color.red));
                    }


                    if (!obj.getString("gold999").equals("null")) {
                        txtGold999Price.setText(obj.getString("gold999"));
                    } else {
                        txtGold999Price.setText("-");
                    }
                } catch (Exception e) {
                    if (!obj.getString("gold999").equals("null")) {
                        txtGold999Price.setText(obj.getString("gold999"));
                    } else {
                        txtGold999Price.setText("-");
                    }
                }
                try {
                    if (Float.parseFloat(obj.getString("gold995")) >= Float.parseFloat(txtGold995Price.getText().toString())) {
                        if (Float.parseFloat(obj.getString("gold995")) != Float.parseFloat(txtGold995Price.getText().toString())) {
                            txtGold995Price.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtGold995Price.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (!obj.getString("gold995").equals("null")) {
                        txtGold995Price.setText(obj.getString("gold995"));
                    } else {
                        txtGold995Price.setText("-");
                    }

                } catch (Exception e) {
                    if (!obj.getString("gold995").equals("null")) {
                        txtGold995Price.setText(obj.getString("gold995"));
                    } else {
                        txtGold995Price.setText("-");
                    }
                }
                try {
                    if (Float.parseFloat(obj.getString("silverChorsa")) >= Float.parseFloat(txtSilverCPrice.getText().toString())) {
                        if (Float.parseFloat(obj.getString("silverChorsa")) != Float.parseFloat(txtSilverCPrice.getText().toString())) {
                            txtSilverCPrice.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtSilverCPrice.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (!obj.getString("silverChorsa").equals("null")) {
                        txtSilverCPrice.setText(obj.getString("silverChorsa"));
                    } else {
                        txtSilverCPrice.setText("-");
                    }

                } catch (Exception e) {
                    if (!obj.getString("silverChorsa").equals("null")) {
                        txtSilverCPrice.setText(obj.getString("silverChorsa"));
                    } else {
                        txtSilverCPrice.setText("-");
                    }
                }
                try {
                    if (Float.parseFloat(obj.getString("silverPeti")) >= Float.parseFloat(txtSilverPPrice.getText().toString())) {
                        if (Float.parseFloat(obj.getString("silverPeti")) != Float.parseFloat(txtSilverPPrice.getText().toString())) {
                            txtSilverPPrice.setTextColor(getResources().getColor(R.color.green));
                        }
                    } else {
                        txtSilverPPrice.setTextColor(getResources().getColor(R.color.red));
                    }

                    if (!obj.getString("silverPeti").equals("null")) {
                        txtSilverPPrice.setText(obj.getString("silverPeti"));
                    } else {
                        txtSilverPPrice.setText("-");
                    }

                } catch (Exception e) {
                    if (!obj.getString("silverPeti").equals("null")) {
                        txtSilverPPrice.setText(obj.getString("silverPeti"));
                    } else {
                        txtSilverPPrice.setText("-");
                    }
                }


            }

        } catch (Exception e) {

        }

    }


    /**
     * Background fetch of the rateType G rates whose completion repaints the labels and executes a
     * fresh instance, so one execute keeps requests going back to back with no pause.
     */
    public class LiveDataApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonReader = new JSONObject();
            JSONObject getResult = new JSONObject();
            JSONObject inputJson;
            String result = "Exception";
            try {
                inputJson = new JSONObject();
                inputJson.put("rateType", "G");
                jsonReader = new ApiCall(dashboard_without_activity.this).ApiCall(inputJson.toString(), "/LiveRates.svc/GetLiveRates");
                if (jsonReader != null) {
                    getResult = jsonReader.getJSONObject("GetLiveRatesResult");
                    if (getResult.getBoolean("serStatus")) {
                        // commit runs on the background thread, so the new value is stored before
                        // onPostExecute reads it in SetLivePrice.
                        settings.edit().putString("LiveRateG", getResult.toString()).commit();
                        result = "Success";
                    } else {
                        result = "Exception";
                    }

                } else {
                    result = "Exception";
                }
            } catch (Exception ex) {
                result = "Exception";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String value) {

            try {
                // The result value is ignored. After a failed fetch, SetLivePrice repaints the
                // last stored rates, and the loop continues.
                SetLivePrice();
                // Start the next request right away to keep the rates live
                LiveDataApiCall call = new LiveDataApiCall();
                call.execute();
            } catch (Exception e) {

            }


        }


    }


    /**
     * One-shot variant of the same request, used by the swipe and the refresh menu item. It ends
     * by clearing the spinner and the progress instead of executing again.
     */
    public class LiveDataSingleApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonReader = new JSONObject();
            JSONObject getResult = new JSONObject();
            JSONObject inputJson;
            String result = "Exception";
            try {
                inputJson = new JSONObject();
                inputJson.put("rateType", "G");
                jsonReader = new ApiCall(dashboard_without_activity.this).ApiCall(inputJson.toString(), "/LiveRates.svc/GetLiveRates");
                if (jsonReader != null) {
                    getResult = jsonReader.getJSONObject("GetLiveRatesResult");
                    if (getResult.getBoolean("serStatus")) {
                        settings.edit().putString("LiveRateG", getResult.toString()).commit();
                        result = "Success";
                    } else {
                        result = "Exception";
                    }

                } else {
                    result = "Exception";
                }
            } catch (Exception ex) {
                result = "Exception";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String value) {

            try {
                SetLivePrice();
            } catch (Exception e) {
                return;
            }

            // Kept in separate try blocks so that a failure clearing the spinner still lets the
            // progress close.
            try {
                refreshView.setRefreshing(false);
            } catch (Exception e) {

            }
            try {
                objApi.closeProgerss();
            } catch (Exception e) {

            }

        }


    }

    /**
     * Waits off the UI thread, then calls SetNotificationView from onPostExecute, which runs on
     * the UI thread where menu views may be touched.
     */
    public class SetNotificationViewAsync extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interruption is only logged; the method still returns "Success", so the icon
                // update runs early.
                e.printStackTrace();
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String value) {

            try {
                SetNotificationView();

            } catch (Exception e) {

            }

        }


    }

}

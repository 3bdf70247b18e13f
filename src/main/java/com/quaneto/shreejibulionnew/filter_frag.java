/*
 * Shows a full-screen filter dialog where the user picks a date range, one or more metal products
 * and, for user type "A", a client, then posts those choices to the historyInfo service and opens
 * the history screen. onCreateView wires the views and seeds MinDate and MaxDate with a
 * yesterday-to-today range. The date option dialog and its custom range dialog later overwrite
 * those two fields and DisplayDay, and the option dialog's Apply copies DisplayDay into lblDays.
 * The client dialog hands txtClientNumber and itself to client_adapter. The Apply button starts
 * GetHistoryFilterApiCall, which reads the fields and check boxes, stores the reply in the
 * AppSettings preferences and then replaces this dialog with history_filter_frag.
 */
package com.quaneto.shreejibulionnew;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.widgets.SnackBar;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The window is stretched to full screen with a transparent background, and touches outside it
 * don't close it.
 */
public class filter_frag extends DialogFragment {

    /**
     * View references that onCreateView looks up from filter_layout; listeners, the date dialogs
     * and the API task all read them later.
     */
    ImageButton btnBackFil, btnShowCalander, btnSearch, btnSearchCancel;
    TextView lblDays, btnApply, btnViewALL;
    CheckBox chkAll, chkGold999, chkGold995, chkSilverC, chkSilverP;
    EditText txtClientNumber;
    /**
     * AppSettings preferences; the API task writes historyFilterList and Total here before the
     * history screen is opened.
     */
    SharedPreferences settings;

    /**
     * Used for the connectivity check, the progress indicator, the error message box and the
     * request itself.
     */
    ApiCall objApi;

    //Client Dialog
    Dialog dialog;
    /**
     * These fields belong to the client dialog and are reassigned each time ShowClientDialog
     * builds a new one.
     */
    RelativeLayout laySearch, layClient;
    ImageButton btnBackClient;
    TextView btnViewAllClient;
    EditText txtSearch;
    SwipeRefreshLayout refreshView;
    ListView listClient;
    setFonts objFont;
    /**
     * Kept as a field because ShowDateDialog, which runs from this option's click, rewrites its
     * text with the chosen range.
     */
    TextView btnCustom;

    /**
     * The range is sent to the server as MM/dd/yyyy strings with two-digit month and day.
     * DisplayDay is the label the date option dialog puts into lblDays. setBasicDate seeds the
     * first two, and setDate and the custom range dialog overwrite them.
     */
    String MinDate, MaxDate, DisplayDay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_layout, null);
        // Any exception during setup is swallowed, and the view is returned with whatever was
        // wired up before it.
        try {
            // One typeface loaded from the app's assets is shared by all five product check boxes.
            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Medium.ttf");
            objFont = new setFonts(getActivity());
            objApi = new ApiCall(getActivity());
            settings = getActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE);

            // Must run before the dialog gets its content; onCreateView runs before the fragment's
            // view is placed into the dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
            // Top gravity with MATCH_PARENT width and height makes the filter cover the whole
            // screen.
            wmlp.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Outside touches don't close the filter, and the transparent window background lets
            // the layout's own background show.
            getDialog().setCanceledOnTouchOutside(false);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            btnBackFil = (ImageButton) view.findViewById(R.id.btnBackFil);
            btnApply = (TextView) view.findViewById(R.id.btnApply);
            lblDays = (TextView) view.findViewById(R.id.lblDays);
            btnShowCalander = (ImageButton) view.findViewById(R.id.btnShowCalander);
            chkAll = (CheckBox) view.findViewById(R.id.chkAll);
            chkGold999 = (CheckBox) view.findViewById(R.id.chkGold999);
            chkGold995 = (CheckBox) view.findViewById(R.id.chkGold995);
            chkSilverC = (CheckBox) view.findViewById(R.id.chkSilverC);
            chkSilverP = (CheckBox) view.findViewById(R.id.chkSilverP);
            txtClientNumber = (EditText) view.findViewById(R.id.txtClientNumber);
            btnViewALL = (TextView) view.findViewById(R.id.btnViewALL);
            layClient = (RelativeLayout) view.findViewById(R.id.layClient);

            //Set Font
            chkAll.setTypeface(tf);
            chkGold999.setTypeface(tf);
            chkGold995.setTypeface(tf);
            chkSilverC.setTypeface(tf);
            chkSilverP.setTypeface(tf);
            objFont.setEditTextFont("C", txtClientNumber);

            //Set TextChange method
            txtClientNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The text size switches between the txt60 dimension while the field has text
                    // and the txt48 dimension when it is empty.
                    if (s.length() > 0) {
                        txtClientNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt60));
                    } else {
                        txtClientNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt48));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            //Back Buutton
            btnBackFil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dismiss();
                    } catch (Exception e) {
                    }
                }
            });

            //Apply Button
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task starts only when a connection is reported; otherwise a snack bar is
                    // shown and nothing is sent.
                    if (objApi.isNetworkAvailable() == true) {
                        new GetHistoryFilterApiCall().execute();
                    } else {
                        new SnackBar(getActivity(), "Please check your internet connection.").show();
                    }
                }
            });

            //Set Date option Method
            btnShowCalander.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDateOption();
                }
            });

            //Set Client Option Method
            btnViewALL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowClientDialog();
                }
            });

            //Select All Method
            chkAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Sets all four product boxes to chkAll's new state. Ticking the four
                        // boxes by hand doesn't change chkAll, and the request's productName
                        // follows chkAll alone.
                        if (((CheckBox) v).isChecked()) {
                            chkGold999.setChecked(true);
                            chkGold995.setChecked(true);
                            chkSilverC.setChecked(true);
                            chkSilverP.setChecked(true);
                        } else {
                            chkGold999.setChecked(false);
                            chkGold995.setChecked(false);
                            chkSilverC.setChecked(false);
                            chkSilverP.setChecked(false);
                        }
                    } catch (Exception e) {
                    }
                }
            });

            //Set Basic Date
            setBasicDate();
            // The client picker is shown only for user type "A"; for every other type the request
            // sends App.userId and ignores the client field.
            if (App.userType.equals("A")) {
                layClient.setVisibility(View.VISIBLE);
            } else {
                layClient.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return view;
    }

    //Set Date Option
    public void showDateOption() {
        // A new option dialog is built on each call; this local variable shadows the client dialog
        // field of the same name.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_layout);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Unlike the filter itself, this dialog closes on an outside touch, which acts like
        // Cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // Each option click sets the range at once, marks its own circle full and the other five
        // empty, so the icons behave like a radio group.
        btnCustom = (TextView) dialog.findViewById(R.id.btnCustom);
        final TextView btnToday = (TextView) dialog.findViewById(R.id.btnToday);
        final TextView btnYesterday = (TextView) dialog.findViewById(R.id.btnYesterday);
        final TextView btnLastWeek = (TextView) dialog.findViewById(R.id.btnLastWeek);
        final TextView btnLastMonth = (TextView) dialog.findViewById(R.id.btnLastMonth);
        final TextView btnAllTime = (TextView) dialog.findViewById(R.id.btnAllTime);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button btnApply = (Button) dialog.findViewById(R.id.btnApply);

        // Opens the range pickers and marks Custom as selected right away; the dates and
        // DisplayDay change only if that dialog's Apply accepts a range.
        btnCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateDialog();
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DisplayDay is the text for lblDays, while the argument to setDate must match one
                // of the strings tested there.
                DisplayDay = "Today";
                setDate("Today");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Yesterday";
                setDate("Yesterday");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnLastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Last week";
                setDate("Last week");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnLastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayDay = "Last month";
                setDate("Last month");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
            }
        });

        btnAllTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is "All time" but setDate gets "All Time", the exact string its last
                // branch checks.
                DisplayDay = "All time";
                setDate("All Time");
                btnCustom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnToday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnYesterday.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastWeek.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnLastMonth.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_empty_circle), null, null, null);
                btnAllTime.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.imgtags_full_circle), null, null, null);
            }
        });

        // Cancel only closes the dialog: the option click has already changed MinDate and MaxDate,
        // so they keep the new range while lblDays keeps its old text.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the label of the last chosen option, or the custom range text, into
                // lblDays.
                lblDays.setText(DisplayDay);
                dialog.dismiss();
            }
        });
    }

    //Set Custome Date
    public void ShowDateDialog() {

        // Built like the option dialog, and opened on top of it, so Apply or Cancel here returns
        // to the option list.
        final Dialog dialogDate = new Dialog(getActivity());
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_layout);

        WindowManager.LayoutParams wmlp = dialogDate.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogDate.setCanceledOnTouchOutside(true);
        dialogDate.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialogDate.show();

        final DatePicker datePickerStart = (DatePicker) dialogDate.findViewById(R.id.datePickerStart);
        final DatePicker datePickerEnd = (DatePicker) dialogDate.findViewById(R.id.datePickerEnd);
        Button btnCancel = (Button) dialogDate.findViewById(R.id.btnCancel);
        Button btnApplyDate = (Button) dialogDate.findViewById(R.id.btnApply);

        btnApplyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the two pickers' calendar times in milliseconds; if the start is after
                // the end, Apply does nothing and the dialog stays open.
                if (datePickerStart.getCalendarView().getDate() <= datePickerEnd.getCalendarView().getDate()) {
                    String temp;
                    // Builds the shortest label. With the same year and month, start day 3 and end
                    // day 9 of month index 2 give "3 - 9 Mar " plus the year. Different months
                    // give "3 Mar - 9 Apr " plus the year, and different years give the year on
                    // both sides.
                    if (datePickerStart.getYear() == datePickerEnd.getYear()) {
                        if (datePickerStart.getMonth() == datePickerEnd.getMonth()) {
                            temp = datePickerStart.getDayOfMonth() + " - " + datePickerEnd.getDayOfMonth() + " " + theMonth(datePickerStart.getMonth()) + " " + datePickerStart.getYear();
                        } else {
                            temp = datePickerStart.getDayOfMonth() + " " + theMonth(datePickerStart.getMonth()) + " - " + datePickerEnd.getDayOfMonth() + " " + theMonth(datePickerEnd.getMonth()) + " " + datePickerStart.getYear();
                        }
                    } else {
                        temp = datePickerStart.getDayOfMonth() + " " + theMonth(datePickerStart.getMonth()) + " " + datePickerStart.getYear() + " - " + datePickerEnd.getDayOfMonth() + " " + theMonth(datePickerEnd.getMonth()) + " " + datePickerEnd.getYear();
                    }
                    // Puts the range on the Custom option so the option list shows what was
                    // picked.
                    btnCustom.setText("Custom : " + temp);
                    // DatePicker months are zero-based
                    MinDate = new DecimalFormat("00").format(datePickerStart.getMonth() + 1) + "/" + new DecimalFormat("00").format(datePickerStart.getDayOfMonth()) + "/" + datePickerStart.getYear();
                    // The end picker gives MaxDate in the same form; for example, month index 2
                    // and day 5 become "03/05/" followed by the year.
                    MaxDate = new DecimalFormat("00").format(datePickerEnd.getMonth() + 1) + "/" + new DecimalFormat("00").format(datePickerEnd.getDayOfMonth()) + "/" + datePickerEnd.getYear();
                    // DisplayDay is only stored here; lblDays changes when Apply is pressed in the
                    // option dialog.
                    DisplayDay = temp;
                    dialogDate.dismiss();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });
    }

    //Get Month Name
    public static String theMonth(int month) {
        // month is zero-based like Calendar and DatePicker months: 0 gives "Jan", 11 gives "Dec",
        // and anything outside 0..11 throws ArrayIndexOutOfBoundsException.
        String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        return monthNames[month];
    }

    //Set Custome Date
    public void setDate(String dateSet) {
        // MaxDate defaults to today; the matching branch moves the calendar back, and MinDate is
        // read from wherever it ends up.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        MaxDate = new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear;
        // Today leaves the calendar unchanged, so MinDate ends up equal to MaxDate.
        if (dateSet.equals("Today")) {

        } else if (dateSet.equals("Yesterday")) {
            // Yesterday moves the end as well, so MaxDate here and MinDate below are both
            // yesterday's date.
            c.add(Calendar.DATE, -1);
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
            MaxDate = new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear;
        } else if (dateSet.equals("Last week")) {
            // The remaining cases keep MaxDate at today and move only the start: 7 days, one
            // calendar month or 100 years back.
            c.add(Calendar.DATE, -7);
        } else if (dateSet.equals("Last month")) {
            // Calendar clamps the day of month, so the 31st moved back into a 30-day month becomes
            // the 30th.
            c.add(Calendar.MONTH, -1);
        } else if (dateSet.equals("All Time")) {
            c.add(Calendar.YEAR, -100);
        }
        // Any string not matched above leaves the calendar alone, which gives a range of today
        // only.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        MinDate = new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear;
    }

    //Set Today And Yesterday date
    public void setBasicDate() {
        // Called from onCreateView, so a request made without opening the date options still
        // carries a yesterday-to-today range.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        MaxDate = new DecimalFormat("00").format(mMonth + 1) + "/" + new DecimalFormat("00").format(mDay) + "/" + mYear;
        // Calendar rolls the month and year when stepping back from the first day, so the first of
        // a month gives the last day of the previous one.
        c.add(Calendar.DATE, -1);
        MinDate = new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + new DecimalFormat("00").format(c.get(Calendar.DAY_OF_MONTH)) + "/" + c.get(Calendar.YEAR);
    }

    //Show Custome Client Dialog
    public void ShowClientDialog() {
        try {
            // Stored in the field so SearchClient and the adapters built here all use the same
            // open dialog.
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.client_layout);

            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL;
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            btnBackClient = (ImageButton) dialog.findViewById(R.id.btnBackClient);
            btnViewAllClient = (TextView) dialog.findViewById(R.id.btnViewAllClient);
            refreshView = (SwipeRefreshLayout) dialog.findViewById(R.id.refreshView);
            listClient = (ListView) dialog.findViewById(R.id.listClient);
            btnSearch = (ImageButton) dialog.findViewById(R.id.btnSearch);
            btnSearchCancel = (ImageButton) dialog.findViewById(R.id.btnSearchCancel);
            laySearch = (RelativeLayout) dialog.findViewById(R.id.laySearch);
            txtSearch = (EditText) dialog.findViewById(R.id.txtSearch);

            //Hide Veiw All Client view
            btnViewAllClient.setVisibility(View.GONE);

            //Back Button Method
            btnBackClient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Show Client List
            client_adapter adp = new client_adapter(getActivity(), txtClientNumber, dialog, "");
            listClient.setAdapter(adp);

            //Search Client Method
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Swaps the search icon for the search bar and asks the input method to
                        // show the keyboard for txtSearch.
                        btnSearch.setVisibility(View.GONE);
                        laySearch.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(txtSearch, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                    }
                }
            });

            //Cancel search Client
            btnSearchCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Restores the search icon, hides the bar and keyboard, then rebuilds the
                        // list with the same empty search text as on opening.
                        btnSearch.setVisibility(View.VISIBLE);
                        laySearch.setVisibility(View.GONE);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);

                        client_adapter adp = new client_adapter(getActivity(), txtClientNumber, dialog, "");
                        listClient.setAdapter(adp);
                    } catch (Exception e) {
                    }
                }
            });

            //Search on keyboard action
            txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        // && binds tighter than ||, so this matches the search action, the done
                        // action, or an Enter key-down event. If any exception is thrown here, the
                        // action is reported as not handled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                                actionId == EditorInfo.IME_ACTION_DONE ||
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            // Surrounding spaces are trimmed before the text is handed to the
                            // adapter.
                            SearchClient(txtSearch.getText().toString().trim());
                            return true;
                        }
                        return false;
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    //Search Client
    private void SearchClient(String SearchText) {
        // Each search builds a fresh adapter that replaces the list; the dialog field must already
        // have been set by ShowClientDialog.
        client_adapter adp = new client_adapter(getActivity(), txtClientNumber, dialog, SearchText);
        listClient.setAdapter(adp);
    }

    //Call to History Filter Api
    public class GetHistoryFilterApiCall extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // The progress indicator stays up until onPostExecute closes it, whatever the outcome.
            objApi.showProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject jsonReader = new JSONObject();
            // Stays "Exception" unless a reply is parsed, which makes onPostExecute show the error
            // box.
            String result = "Exception";
            try {
                JSONObject inputJson = new JSONObject();
                // For user type "A" the id comes from the client field's tag, and an empty string
                // is sent when the field is blank; every other type sends App.userId.
                if (App.userType.equals("A")) {
                    if (txtClientNumber.getText().toString().trim().equals("")) {
                        inputJson.put("userId", "");
                    } else {
                        // The tag is expected to hold the chosen client's id. If the field has
                        // text but no tag, toString() throws, no request is sent and the error is
                        // shown.
                        inputJson.put("userId", txtClientNumber.getTag().toString());
                    }
                } else {
                    inputJson.put("userId", App.userId);
                }
                // The dates are sent exactly as MinDate and MaxDate stand, so whatever
                // setBasicDate, setDate or the custom range left there is what the server gets.
                inputJson.put("StatementMaxDate", MaxDate);
                inputJson.put("StatementMinDate", MinDate);
                // Each ticked product adds its own key, and an unticked product is left out of the
                // JSON rather than sent empty.
                if (chkGold999.isChecked()) {
                    inputJson.put("Gold999", "Gold999");
                }
                if (chkGold995.isChecked()) {
                    inputJson.put("Gold995", "Gold995");
                }
                if (chkSilverC.isChecked()) {
                    inputJson.put("SilverC", "Silver Chorsa");
                }
                if (chkSilverP.isChecked()) {
                    inputJson.put("SilverP", "Silver Peti");
                }
                // productName is "A" only when chkAll is ticked, otherwise an empty string,
                // whatever the four product boxes show.
                String productName = "";
                if (chkAll.isChecked()) {
                    productName = "A";
                }
                inputJson.put("productName", productName);
                jsonReader = objApi.ApiCall(inputJson.toString(), "/SingleApi.svc/historyInfo");
                // On a null response nothing is written and the error is shown.
                if (jsonReader != null) {
                    JSONObject getResult = jsonReader.getJSONObject("historyInfoResult");
                    // A reply counts as data only when serStatus is true and msg is exactly
                    // "Success"; then historyData is stored as JSON text together with strTotal.
                    if (getResult.getBoolean("serStatus") && getResult.getString("msg").equals("Success")) {
                        JSONArray objArr = getResult.getJSONArray("historyData");
                        // Two separate edits, each committed synchronously in turn, so both values
                        // are written before onPostExecute opens the next screen.
                        settings.edit().putString("historyFilterList", objArr.toString()).commit();
                        settings.edit().putString("Total", getResult.getString("strTotal")).commit();
                    } else {
                        // Any other reply clears the list and sets Total to "0.00", and the task
                        // still returns "Success", so the history screen is opened anyway.
                        settings.edit().putString("historyFilterList", null).commit();
                        settings.edit().putString("Total", "0.00").commit();
                    }
                    result = "Success";
                }
            } catch (Exception e) {
            }
            // "Success" once the server has answered; onPostExecute then opens the history screen,
            // else it shows the error and the filter stays open.
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The progress indicator is closed before the outcome is checked, so it never
                // stays up after the task ends.
                objApi.closeProgerss();
                if (!s.equals("Success")) {
                    objApi.showMessageBoxOk("Oops !", "Something went wrong please try again later.");
                    return;
                }
                // The filter is dismissed first, then history_filter_frag is shown with the tag
                // "historyFilter" through the same fragment manager.
                dismiss();
                history_filter_frag frag = new history_filter_frag();
                frag.show(getFragmentManager(), "historyFilter");
            } catch (Exception e) {
            }
        }
    }
}

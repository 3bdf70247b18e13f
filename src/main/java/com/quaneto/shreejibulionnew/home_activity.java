/*
 * Runs the landing screen: brand labels in a bundled italic font, a collapsible contact panel, a
 * sign-in button that opens signin_activity, and a Facebook like button that is swapped in once
 * the user has logged in with Facebook. Contact details come from a JSON object cached as
 * "contactData" in the "AppSettings" preferences. An "Error" extra of "Yes" on the launching
 * intent replaces the sign-in button with a message. Facebook login results arrive through
 * onActivityResult, which forwards them to the callback manager, so a successful login reruns
 * refreshButtonsState.
 */
package com.quaneto.shreejibulionnew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.LikeView;

import java.util.Arrays;

import org.json.JSONObject;

public class home_activity extends ActionBarActivity {
    CallbackManager callbackManager;
    RelativeLayout toolbar,layLogo,layContactDetail;
    LinearLayout btnContact,btnLoginToLike;
    SharedPreferences settings;
    ImageView imgButton;
    TextView txtButton,btnSignIn,txtMessage,txtMobileNo,txtLandLine,txtLandLine1,txtAddress,txtEmail,txtEmail2;
    LikeView likeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.home_layout);
            settings=getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
            // If the font asset cannot be loaded, the exception ends this whole setup block, so no
            // later view in onCreate is wired.
            Typeface font = Typeface.createFromAsset(getAssets(), "LibreBaskerville-Italic.otf");
            TextView lblShreeji=(TextView)findViewById(R.id.lblShreeji);
            TextView lblBullion=(TextView)findViewById(R.id.lblBullion);
            lblShreeji.setTypeface(font);
            lblBullion.setTypeface(font);

            btnContact=(LinearLayout)findViewById(R.id.btnContactUs);
            imgButton=(ImageView)findViewById(R.id.imgButton);
            txtButton=(TextView)findViewById(R.id.txtButton);
            toolbar=(RelativeLayout)findViewById(R.id.toolbar);
            layLogo=(RelativeLayout)findViewById(R.id.layLogo);
            layContactDetail=(RelativeLayout)findViewById(R.id.layContactDetail);
            btnSignIn=(TextView)findViewById(R.id.btnSignIn);
            txtMessage=(TextView)findViewById(R.id.txtMessage);
            txtMobileNo=(TextView)findViewById(R.id.txtMobileNo);
            txtLandLine=(TextView)findViewById(R.id.txtLandLine);
            txtLandLine1=(TextView)findViewById(R.id.txtLandLine1);
            txtAddress=(TextView)findViewById(R.id.txtAddress);
            txtEmail=(TextView)findViewById(R.id.txtEmail);
            txtEmail2=(TextView)findViewById(R.id.txtEmail2);

            // Order matters here. initInstances binds likeView and btnLoginToLike, which
            // refreshButtonsState then uses, and the callback manager must exist before
            // onActivityResult forwards to it. Failures here are caught separately so the rest of
            // the screen is still set up.
            try {
                initInstances();
                initCallbackManager();
                refreshButtonsState();
            }catch (Exception ex){}

            btnContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The button's label doubles as the panel's open/closed state. "Contact
                        // Us" means closed, so a click slides the panel in and relabels the button
                        // "Close"; the next click reverses this.
                        if (txtButton.getText().equals("Contact Us")){
                            slideToBottom(layContactDetail);
                            txtButton.setText("Close");
                            imgButton.setImageResource(R.drawable.imgup);
                        }else {
                            slideToTop(layContactDetail);
                            txtButton.setText("Contact Us");
                            imgButton.setImageResource(R.drawable.imgdown);
                        }
                    }catch (Exception ex){}
                }
            });

            btnSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(home_activity.this,signin_activity.class);
                    startActivity(intent);
                }
            });

            Intent intent=getIntent();
            try {
                // With no "Error" extra, getStringExtra returns null and equals throws. The catch
                // then leaves both views at their layout visibility.
                if (intent.getStringExtra("Error").equals("Yes")){
                    btnSignIn.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                }else {
                    btnSignIn.setVisibility(View.VISIBLE);
                    txtMessage.setVisibility(View.GONE);
                }
            }catch (Exception ex){}
            // SetUI runs after the views above are bound, since it writes into the contact text
            // views.
            SetUI();
        }catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Fills the contact panel from "contactData". Each line pairs two values separated by four
     * spaces. The third landline line is shown only when both landlineNo3 and landlineNo4 are
     * non-empty, so "x" with "" hides it. A missing preference or key throws and is ignored, and
     * fields set before the failing key keep their new text.
     */
    public void SetUI(){
        try {
            JSONObject objContact=new JSONObject(settings.getString("contactData",null));
            if (objContact!=null){
                txtMobileNo.setText(objContact.getString("mobileNo1")+"    "+objContact.getString("mobileNo2"));
                txtLandLine.setText(objContact.getString("landlineNo1")+"    "+objContact.getString("landlineNo2"));

                if (!objContact.getString("landlineNo3").equals("")&&!objContact.getString("landlineNo4").equals("")){
                    txtLandLine1.setText(objContact.getString("landlineNo3")+"    "+objContact.getString("landlineNo4"));
                    txtLandLine1.setVisibility(View.VISIBLE);
                }else {
                    txtLandLine1.setVisibility(View.GONE);
                }

                txtEmail.setText(objContact.getString("emailId"));
                txtEmail2.setText(objContact.getString("emailId2"));
                txtAddress.setText(objContact.getString("address"));
            }
        }catch (Exception ex){}
    }

    /**
     * Moves the view from one full height above its place down into place over 500 ms, and
     * setFillAfter holds the final frame. The height is read before the view is made visible, so a
     * view never laid out measures 0 and appears without visible movement.
     */
    public void slideToBottom(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                -view.getHeight(),0);
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }
    /**
     * The reverse movement: the view rises from its place by its own height over 500 ms. Its
     * visibility is set to GONE right as the animation starts.
     */
    public void slideToTop(View view){
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                -view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the Facebook login screen. callbackManager is set in
        // initCallbackManager, so onCreate must have reached that call first.
        callbackManager.onActivityResult(requestCode,resultCode,data);
    }
    private void initInstances() {
        btnLoginToLike=(LinearLayout)findViewById(R.id.btnLoginToLike);
        likeView = (LikeView) findViewById(R.id.likeView);
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);
        likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        // Points the like button at a fixed Open Graph object given by URL.
        likeView.setObjectIdAndType(
                "https://www.facebook.com/pages/Example-Page/1000000000000000?tab=page_info&view",
                LikeView.ObjectType.OPEN_GRAPH);

        btnLoginToLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests only the public_profile read permission. The outcome returns through
                // onActivityResult to the callback registered in initCallbackManager.
                LoginManager.getInstance().logInWithReadPermissions(home_activity.this, Arrays.asList("public_profile"));
            }
        });
    }
    private void initCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login swaps the login button for the like view; cancel and
                        // error leave both as they are.
                        refreshButtonsState();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    /**
     * Exactly one of the login button and the like view is visible, chosen by whether a current
     * access token exists.
     */
    private void refreshButtonsState() {
        if (!isLoggedIn()) {
            btnLoginToLike.setVisibility(View.VISIBLE);
            likeView.setVisibility(View.GONE);
        } else {
            btnLoginToLike.setVisibility(View.GONE);
            likeView.setVisibility(View.VISIBLE);
        }
    }


    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }
}

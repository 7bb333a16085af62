/*
 * Shows the signed-in user's profile from the saved session and lists that user's decrees, which
 * are fetched through DecreesViewModel and drawn by DecreaseAdapter. Each list row can open a
 * survey dialog, editable or read-only depending on whether the decree already has a survey id, or
 * a full-screen WebView with a report; a header link opens a second WebView document. Server
 * replies come back through LiveData observers, and an Unauthorized or 401 reply triggers one
 * token request tagged in requestName, after which the token observer saves the token and repeats
 * the matching call. A flexible in-app update check also runs, with an install prompt once the
 * download finishes.
 */
package com.ralrizo.apps.smcportal.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrizo.apps.smcportal.Adapter.DecreaseAdapter;
import com.ralrizo.apps.smcportal.Models.DecreesModel;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Models.SurveyModel;
import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;
import com.ralrizo.apps.smcportal.ViewModels.DecreesViewModel;
import com.ralrizo.apps.smcportal.ViewModels.Resource;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    /**
     * Drawer menu; its only handled item is logout, and every selection closes the drawer.
     */
    NavigationView nav;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    /**
     * Profile fields filled once in onCreate from the session map; a key that is absent leaves its
     * view untouched.
     */
    TextView districtTv,mobileTv,genderTv,dobTv,nameTv,ssnTv,govTv;
    RecyclerView decreaseRec;
    /**
     * Initialised empty and not read or written anywhere in this class; the adapter receives the
     * list straight from the LiveData resource instead.
     */
    List<DecreesModel> decreesModelList=new ArrayList<>();
    DecreesViewModel decreesViewModel;
    /**
     * Rebuilt on every non-empty decree result; stays null until the first one, which is why the
     * survey-success path checks it before clearing.
     */
    DecreaseAdapter decreaseAdapter;
    ProgressBar pp;
    NestedScrollView scroll;
    TextView showFileTv;
    /**
     * Created partway through onCreate, after the drawer listener is registered; the logout
     * handler only reads it when a menu item is tapped, by which time it is set.
     */
    SessionManager sessionManager;
    /**
     * Session user map read with keys such as USER_FULL_NAME, USER_SSN, USER_ID, ID, BIRTH_DATE,
     * GENDER, PHONE, CITY and REGION; null when no user is stored, in which case no decrees are
     * requested.
     */
    HashMap<String,String> userHM=new HashMap<>();
    /**
     * token is re-read from the session before each request so a refreshed value is used.
     * requestName records which call ("decrease" or "survey") is waiting on a token refresh; the
     * empty string means none is pending.
     */
    String token="",requestName="";
    /**
     * Holds the most recent survey dialog so the survey-success observer can dismiss it; the
     * WebView dialogs use local variables of the same name and never touch this field.
     */
    Dialog dialog;
    /**
     * Set to "Y" or "N" by the radio-group listeners and copied into the SurveyModel on send; they
     * keep their last value across dialogs until a radio change overwrites them.
     */
    String procedureResult="",moneyResult="";
    /**
     * Selected star rating, 1 to 5; it starts at 1 to match the first star being drawn filled, and
     * is reset to 1 whenever a survey dialog is dismissed.
     */
    int rateNum=1;

    /**
     * Kept as fields, together with userID and fullName, so the token observer can resend the same
     * survey after a 401 without rebuilding it.
     */
    SurveyModel surveyModel;
    String userID = "",fullName="";
    SwipeRefreshLayout swip;
    /**
     * True while a refresh started by the swipe gesture is in flight; the token observer uses it
     * to repeat getDecrees with the same final flag (true only for swipe-driven loads).
     */
    boolean fromSwip=false;

    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult to recognise
     * the update flow's result.
     */
    private static final int RC_APP_UPDATE = 120;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Asks Play Core for update info asynchronously; the flexible flow starts only when an
        // update is available and the flexible type is allowed, otherwise nothing happens.
        appUpdateManager= AppUpdateManagerFactory.create(this);
        // checking the status of the update flow...
        Task<AppUpdateInfo> appUpdateInfoTask=appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        // checking the availability of update
                        if (appUpdateInfo.updateAvailability()==UpdateAvailability.UPDATE_AVAILABLE&&appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                            try {
                                // Launches the flexible update prompt; the user's choice arrives
                                // in onActivityResult with RC_APP_UPDATE, and the download
                                // progress reaches installStateUpdatedListener.
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.FLEXIBLE,HomeActivity.this,RC_APP_UPDATE);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Registered here so that DOWNLOADED and INSTALLED states reach the listener; onStop and
        // the INSTALLED branch remove it again.
        appUpdateManager.registerListener(installStateUpdatedListener);

        nav = findViewById(R.id.nav);
        toolbar = findViewById(R.id.toolBar);
        drawerLayout=findViewById(R.id.drawer_layout);
        dobTv=findViewById(R.id.dobTv);
        genderTv=findViewById(R.id.genderTv);
        mobileTv=findViewById(R.id.mobileTv);
        districtTv=findViewById(R.id.districtTv);
        govTv=findViewById(R.id.govTv);
        decreaseRec=findViewById(R.id.decreaseRec);
        nameTv=findViewById(R.id.nameTv);
        ssnTv=findViewById(R.id.ssnTv);
        pp=findViewById(R.id.pp);
        scroll=findViewById(R.id.scroll);
        showFileTv=findViewById(R.id.showFileTv);
        swip=findViewById(R.id.swip);

        // Couples the drawer to the toolbar's navigation icon and syncState draws the icon for the
        // drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.nav_open,R.string.nav_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        // Replaces the toggle's default click so the icon opens and closes the drawer anchored at
        // the RIGHT gravity edge, the same edge onBackPressed checks.
        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        nav.setNavigationItemSelectedListener(item -> {
            // Logout clears the logged-in flag and the stored user data, opens LoginActivity and
            // finishes this screen so back does not return to it.
            if (item.getItemId()==R.id.nav_logout){
                sessionManager.isUserLogged(false);
                sessionManager.saveUserData(null);
                startActivity(new Intent(HomeActivity.this,LoginActivity.class));
                finish();
            }

            drawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        });

        // Must run before any network call below, because every request reads its bearer token
        // from this SessionManager.
        sessionManager=new SessionManager(HomeActivity.this);
        token=sessionManager.getToken();
        userHM=sessionManager.getUserObj();

        // The ViewModel is scoped to this activity, so its LiveData outlives configuration changes
        // and the observers below are re-attached on each onCreate.
        decreesViewModel= ViewModelProviders.of(HomeActivity.this).get(DecreesViewModel.class);
        if (userHM!=null){
            fromSwip=false;
            nameTv.setText(userHM.get("USER_FULL_NAME"));
            ssnTv.setText(userHM.get("USER_SSN"));
            // First decree load. It runs before the observers are attached further down; the
            // LiveData still delivers its latest value once observation begins.
            decreesViewModel.getDecrees(Consts.bearer+token,userHM.get("USER_SSN"),false);

            String date=userHM.get("BIRTH_DATE");
            if (date!=null){
                // Server timestamps like "1990-05-12T00:00:00" are cut at the T, leaving
                // "1990-05-12"; values without a T are shown unchanged.
                if (date.contains("T")){
                    String []dateArr=date.split("T");
                    if (dateArr[0]!=null){
                        dobTv.setText(dateArr[0]);
                    }
                }else {
                    dobTv.setText(date);
                }
            }

            gender=userHM.get("GENDER");
            if (gender!=null){
                // Only the exact code "M" maps to the male label; any other non-null value,
                // including lowercase "m", shows the female label.
                if (gender.equals("M")){
                    genderTv.setText(getString(R.string.male));
                }else {
                    genderTv.setText(getString(R.string.female));
                }
            }

            phoneNumber=userHM.get("PHONE");
            if (phoneNumber!=null) mobileTv.setText(phoneNumber);

            city=userHM.get("CITY");
            if (city!=null){
                govTv.setText(city);
            }

            region=userHM.get("REGION");
            if (region!=null){
                districtTv.setText(region);
            }
        }

        // Swipe refresh clears any pending retry tag and reloads with a fresh token and the final
        // flag true; with no stored user the spinner is stopped at once, since nothing would
        // otherwise stop it.
        swip.setOnRefreshListener(() -> {
            fromSwip=true;
            requestName="";
            token=sessionManager.getToken();
            if (userHM!=null){
                decreesViewModel.getDecrees(Consts.bearer+token,userHM.get("USER_SSN"),true);
            }else {
                swip.setRefreshing(false);
            }
        });

        // Opens a document for the current user in a full-screen WebView. The SSN and HV values
        // become query parameters; without a user map both remain empty strings.
        showFileTv.setOnClickListener(v -> {
            String ssn="";
            String hv="";
            if (userHM!=null){
                ssn=userHM.get("USER_SSN");
                String id=userHM.get("USER_ID");
                Log.e("id"," "+id);
                if (id!=null){
                    // USER_ID arrives in a decimal form such as "123.0"; splitting on the escaped
                    // dot gives "123" as HV. An id without a dot leaves HV empty.
                    if (id.contains(".")){
                        String [] idArr=id.split("\\.");
                        hv=idArr[0];
                    }
                }
            }
            Log.e("id"," "+hv);
            String downloadUrl= "https://portal.example/SMCPortalHub/Documents/_getMedicalReport?SSN="+ssn+"&HV="+hv;

            Log.e("links"," "+downloadUrl);
            // A full-screen, title-less theme with a transparent window background lets the
            // webview_layout fill the screen.
            Dialog dialog=new Dialog(HomeActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.webview_layout);

            ProgressBar webViewPP=dialog.findViewById(R.id.webViewPP);
            WebView webView=dialog.findViewById(R.id.webView);
            LinearLayout closeLin=dialog.findViewById(R.id.closeLin);

            // The close control destroys the WebView before dismissing so the page stops loading
            // and releases its resources.
            closeLin.setOnClickListener(v1 -> {
                webView.destroy();
                dialog.dismiss();
            });

            dialog.show();
            // The progress bar shows until onPageFinished hides it. The WebViewClient is set after
            // loadUrl but before control returns to the main loop, so it still receives the
            // callbacks for this load.
            webViewPP.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(downloadUrl);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    webViewPP.setVisibility(View.GONE);
                }
            });
        });

        // Handles the result of saveSurvey. A message holds an error text; data holds the server
        // reply, whose code must equal "success".
        decreesViewModel.getSurveyMLD().observe(HomeActivity.this, new Observer<Resource<ResultModel>>() {
            @Override
            public void onChanged(Resource<ResultModel> resultModelResource) {
                if (resultModelResource!=null){
                    if (resultModelResource.message!=null){
                        // A first Unauthorized or 401 tags the request as "survey" and asks for a
                        // new token; if the tag is already "survey", meaning the retry also
                        // failed, an error dialog is shown instead, so at most one refresh is
                        // attempted per send.
                        if ((resultModelResource.message.contains("Unauthorized")||resultModelResource.message.contains("401"))&&!requestName.equals("survey")){
                            requestName="survey";
                            decreesViewModel.getToken(Consts.header,Consts.USERNAME_TOKEN,Consts.PASSWORD_TOKEN,"password");
                        }else {
                            new ErrorDialog(HomeActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                        }
                    }else if (resultModelResource.data!=null){
                        // On success the list is cleared and reloaded as a normal load (fromSwip
                        // false) so the saved survey id appears on its row, and the survey dialog
                        // held in the field is closed.
                        if(resultModelResource.data.getCode().equals("success")){
                            if (decreaseAdapter!=null){
                                decreaseAdapter.clear();
                                token=sessionManager.getToken();
                                fromSwip=false;
                                decreesViewModel.getDecrees(Consts.bearer+token,userHM.get("USER_SSN"),false);
                            }
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                        }else {
                            new ErrorDialog(HomeActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                        }
                    }
                }
            }
        });

        // Decree list results. The same 401 retry rule as for surveys applies, with the tag
        // "decrease"; any other error or a final result stops the swipe spinner.
        decreesViewModel.getDecreesMLD().observe(HomeActivity.this, new Observer<Resource<List<DecreesModel>>>() {
            @Override
            public void onChanged(Resource<List<DecreesModel>> listResource) {
                if (listResource!=null){
                    if (listResource.message!=null){
                        if ((listResource.message.contains("Unauthorized")||listResource.message.contains("401"))&&!requestName.equals("decrease")){
                            requestName="decrease";
                            decreesViewModel.getToken(Consts.header,Consts.USERNAME_TOKEN,Consts.PASSWORD_TOKEN,"password");
                        }else {
                            swip.setRefreshing(false);
                            new ErrorDialog(HomeActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                        }
                    }else {
                        swip.setRefreshing(false);

                        if (listResource.data!=null){
                            // An empty or null list leaves the previous adapter and rows in place;
                            // only a non-empty list replaces the layout manager and adapter.
                            if (listResource.data.size()>0){
                                decreaseRec.setLayoutManager(new LinearLayoutManager(HomeActivity.this));
                                // The adapter callbacks index into listResource.data by position,
                                // so they read the list captured from this result, not any later
                                // one.
                                decreaseAdapter=new DecreaseAdapter(HomeActivity.this, listResource.data, new DecreaseAdapter.OnQuestionClick() {
                                    @Override
                                    public void onItemClick(int position) {
                                        // Builds a new survey dialog on every row click and stores
                                        // it in the field so a successful save can dismiss it.
                                        dialog=new Dialog(HomeActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.questionnair_layout);

                                        ProgressBar surveyPP=dialog.findViewById(R.id.surveyPP);
                                        TextView starsTitle=dialog.findViewById(R.id.starsTitle);
                                        LinearLayout dialogLin=dialog.findViewById(R.id.dialogLin);
                                        RadioGroup procedureRadioGroup=dialog.findViewById(R.id.procedureRadioGroup);
                                        RadioGroup moneyRadioGroup=dialog.findViewById(R.id.moneyRadioGroup);

                                        TextView titleTv=dialog.findViewById(R.id.titleTv);
                                        Button closeBtn=dialog.findViewById(R.id.closeBtn),sendBtn=dialog.findViewById(R.id.sendBtn);
                                        EditText commentET=dialog.findViewById(R.id.commentET);
                                        TextView rateNumTv=dialog.findViewById(R.id.rateNumTv);

                                        final RadioButton procedureNo=dialog.findViewById(R.id.procedureNo);
                                        final RadioButton procedureYes=dialog.findViewById(R.id.procedureYes);
                                        final RadioButton moneyNo=dialog.findViewById(R.id.moneyNo);
                                        final RadioButton moneyYes=dialog.findViewById(R.id.moneyYes);

                                        TextView firstStar=dialog.findViewById(R.id.firstStar);
                                        TextView secondStar=dialog.findViewById(R.id.secondStar);
                                        TextView thirdStar=dialog.findViewById(R.id.thirdStar);
                                        TextView fourthStar=dialog.findViewById(R.id.fourthStar);
                                        TextView fifthStar=dialog.findViewById(R.id.fifthStar);

                                        // Star glyphs come from a string resource drawn in a
                                        // custom font; the five TextViews act as a rating bar.
                                        final Typeface myCustomFonts = ResourcesCompat.getFont(HomeActivity.this, R.font.maghraby);

                                        firstStar.setText(getString(R.string.star_icon));
                                        secondStar.setText(getString(R.string.star_icon));
                                        thirdStar.setText(getString(R.string.star_icon));
                                        fourthStar.setText(getString(R.string.star_icon));
                                        fifthStar.setText(getString(R.string.star_icon));

                                        firstStar.setTypeface(myCustomFonts);
                                        secondStar.setTypeface(myCustomFonts);
                                        thirdStar.setTypeface(myCustomFonts);
                                        fourthStar.setTypeface(myCustomFonts);
                                        fifthStar.setTypeface(myCustomFonts);

                                        // Initial state matches rateNum 1: the first star in the
                                        // fill color and the other four in the unfilled color.
                                        firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                        secondStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        thirdStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        fifthStar.setTextColor(Color.parseColor("#807a7a7a"));

                                        dialog.show();

                                        // A non-null survey id means this decree already has a
                                        // survey, so the dialog turns read-only: inputs disabled,
                                        // the send button disabled with a different background,
                                        // and the stored answers loaded.
                                        if (listResource.data.get(position).getSurveyid()!=null) {

                                            procedureNo.setEnabled(false);
                                            procedureYes.setEnabled(false);
                                            moneyNo.setEnabled(false);
                                            moneyYes.setEnabled(false);
                                            firstStar.setEnabled(false);
                                            secondStar.setEnabled(false);
                                            thirdStar.setEnabled(false);
                                            fourthStar.setEnabled(false);
                                            fifthStar.setEnabled(false);
                                            commentET.setEnabled(false);
                                            sendBtn.setEnabled(false);
                                            sendBtn.setBackgroundResource(R.drawable.disable_button_bg);

                                            titleTv.setText(getString(R.string.show_survey));

                                            // Stored answers are compared case-insensitively with
                                            // "y" and "n"; any other value leaves both radio
                                            // buttons unchecked.
                                            String procedureExecute=listResource.data.get(position).getProcedureexecuted();
                                            if (procedureExecute.toLowerCase().equals("y")) procedureYes.setChecked(true);
                                            else if (procedureExecute.toLowerCase().equals("n")) procedureNo.setChecked(true);

                                            String moneyCollect=listResource.data.get(position).getMoneycollected();
                                            if (moneyCollect.toLowerCase().equals("y")) moneyYes.setChecked(true);
                                            else if (moneyCollect.toLowerCase().equals("n")) moneyNo.setChecked(true);

                                            // Colors the first N stars for a stored rate N from 1
                                            // to 5; a value outside 1 to 5 only sets the number
                                            // text and keeps the initial coloring.
                                            if (listResource.data.get(position).getSatisfyrate()!=null){
                                                rateNumTv.setText(String.valueOf(listResource.data.get(position).getSatisfyrate()));

                                                if (listResource.data.get(position).getSatisfyrate()==1){
                                                    firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    secondStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    thirdStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                }else if (listResource.data.get(position).getSatisfyrate()==2){
                                                    firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    thirdStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                }else if (listResource.data.get(position).getSatisfyrate()==3){
                                                    firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                    fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                }else if (listResource.data.get(position).getSatisfyrate()==4){
                                                    firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    fourthStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                                }else if (listResource.data.get(position).getSatisfyrate()==5){
                                                    firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    fourthStar.setTextColor(Color.parseColor("#ebeb34"));
                                                    fifthStar.setTextColor(Color.parseColor("#ebeb34"));
                                                }
                                            }

                                            if (listResource.data.get(position).getNotes()!=null) commentET.setText(listResource.data.get(position).getNotes());
                                        }

                                        // Dismissing triggers the dismiss listener below, which
                                        // resets rateNum to 1.
                                        closeBtn.setOnClickListener(v -> dialog.dismiss());

                                        // Any checked id other than the yes button counts as "N";
                                        // checking also clears the validation error that send puts
                                        // on the yes button.
                                        procedureRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
                                            procedureYes.setError(null);
                                            if (i==R.id.procedureYes) procedureResult="Y";
                                            else procedureResult="N";
                                        });

                                        moneyRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                moneyYes.setError(null);
                                                if (i==R.id.moneyYes) moneyResult="Y";
                                                else moneyResult="N";
                                            }
                                        });

                                        // Each star handler sets rateNum to its position, shows
                                        // the number, and fills every star up to and including
                                        // itself; tapping the third star, for example, gives
                                        // rateNum 3 with stars one to three filled.
                                        firstStar.setOnClickListener(v -> {
                                            starsTitle.setError(null);
                                            rateNum=1;
                                            rateNumTv.setText(String.valueOf(rateNum));

                                            firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                            secondStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            thirdStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        });

                                        secondStar.setOnClickListener(v -> {
                                            starsTitle.setError(null);
                                            rateNum=2;
                                            rateNumTv.setText(String.valueOf(rateNum));

                                            firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                            secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                            thirdStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        });

                                        thirdStar.setOnClickListener(v -> {
                                            starsTitle.setError(null);
                                            rateNum=3;
                                            rateNumTv.setText(String.valueOf(rateNum));

                                            firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                            secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                            thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                            fourthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                            fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        });

                                        fourthStar.setOnClickListener(v -> {
                                            starsTitle.setError(null);
                                            rateNum=4;
                                            rateNumTv.setText(String.valueOf(rateNum));

                                            firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                            secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                            thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                            fourthStar.setTextColor(Color.parseColor("#ebeb34"));
                                            fifthStar.setTextColor(Color.parseColor("#807a7a7a"));
                                        });

                                        fifthStar.setOnClickListener(v -> {
                                            starsTitle.setError(null);
                                            rateNum=5;
                                            rateNumTv.setText(String.valueOf(rateNum));

                                            firstStar.setTextColor(Color.parseColor("#ebeb34"));
                                            secondStar.setTextColor(Color.parseColor("#ebeb34"));
                                            thirdStar.setTextColor(Color.parseColor("#ebeb34"));
                                            fourthStar.setTextColor(Color.parseColor("#ebeb34"));
                                            fifthStar.setTextColor(Color.parseColor("#ebeb34"));
                                        });

                                        // Validation runs in a fixed order: procedure answer, then
                                        // money answer, then rating. The first missing item gets
                                        // an error marker and a snackbar inside the dialog, and
                                        // nothing is sent.
                                        sendBtn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (procedureRadioGroup.getCheckedRadioButtonId()==-1){
                                                    procedureYes.setError(getString(R.string.please_fill_data));
                                                    Snackbar snackbar=Snackbar.make(dialogLin,getString(R.string.please_fill_data),Snackbar.LENGTH_LONG);
                                                    snackbar.show();
                                                }else if (moneyRadioGroup.getCheckedRadioButtonId()==-1){
                                                    moneyYes.setError(getString(R.string.please_fill_data));
                                                    Snackbar snackbar2=Snackbar.make(dialogLin,getString(R.string.please_fill_data),Snackbar.LENGTH_LONG);
                                                    snackbar2.show();
                                                }else if (rateNum==0){
                                                    starsTitle.setError(getString(R.string.please_fill_data));
                                                    Snackbar snackbar2=Snackbar.make(dialogLin,getString(R.string.please_fill_data),Snackbar.LENGTH_LONG);
                                                    snackbar2.show();
                                                }else {
                                                    // Every value is gathered at send time, so a
                                                    // refreshed token or any edits made before the tap
                                                    // are included.
                                                    token = sessionManager.getToken();
                                                    String user_id = userHM.get("USER_ID");
                                                    String pid = userHM.get("ID");
                                                    if (user_id!=null){
                                                        // Same decimal trimming as for HV: "123.0" becomes
                                                        // "123". When USER_ID has no dot, userID keeps the
                                                        // value it had from an earlier send.
                                                        if (user_id.contains(".")){
                                                            String [] userIDArr=user_id.split("\\.");

                                                            userID = userIDArr[0];
                                                        }
                                                    }
                                                    fullName = userHM.get("USER_FULL_NAME");

                                                    // The decree id is sent as its toString form without
                                                    // trimming, unlike the report URL, which cuts the
                                                    // decimal part.
                                                    String decreeID = listResource.data.get(position).getDecreeid().toString();
                                                    Log.e("kk"," "+decreeID);
                                                    surveyModel = new SurveyModel();
                                                    surveyModel.setPidfk(pid);
                                                    surveyModel.setDecreeidfk(decreeID);
                                                    String newDate="";

                                                    // Converts the decree date from day/month/year to
                                                    // ISO form, so "25/03/2021" becomes "2021-03-25". If
                                                    // parsing fails the stack trace is printed and an
                                                    // empty date is sent.
                                                    try {
                                                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                                                        Date date = sdf1.parse(listResource.data.get(position).getDecreedate());

                                                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                                                        newDate =sdf2.format(date);
                                                        Log.e("news"," "+newDate);
                                                        System.out.println(newDate);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    surveyModel.setDecreedate(newDate);
                                                    surveyModel.setProcedureexecuted(procedureResult);
                                                    surveyModel.setMoneycollected(moneyResult);
                                                    surveyModel.setNotes(commentET.getText().toString());
                                                    // Contact notes are always sent as an empty string;
                                                    // the free-text comment goes into notes.
                                                    surveyModel.setContactnotes("");
                                                    surveyModel.setProcedureidfk(String.valueOf(listResource.data.get(position).getProcedureidfk()));
                                                    surveyModel.setProcedurename(listResource.data.get(position).getProcedurearabicname());
                                                    surveyModel.setIcd10code(listResource.data.get(position).getIcd10code());
                                                    surveyModel.setDiagnosisname(listResource.data.get(position).getDiagnosisarabicname());
                                                    surveyModel.setHospitalidfk(String.valueOf(listResource.data.get(position).getHospitalidfk()));
                                                    surveyModel.setHospitalname(listResource.data.get(position).getHospitalarabicname());
                                                    // The rating goes out as a string, "1" to "5".
                                                    surveyModel.setSatisfyrate(String.valueOf(rateNum));

                                                    // Clears the retry tag so a 401 on this send gets
                                                    // one fresh refresh attempt.
                                                    requestName="";
                                                    decreesViewModel.saveSurvey(Consts.bearer+token,surveyModel,userID,fullName);
                                                }
                                            }
                                        });

                                        // Removes the previous dialog's progress observer first;
                                        // otherwise each row click would add another observer
                                        // still bound to an older dialog's progress bar.
                                        decreesViewModel.getSurveyPP().removeObservers(HomeActivity.this);
                                        decreesViewModel.getSurveyPP().observe(HomeActivity.this, new Observer<Boolean>() {
                                            @Override
                                            public void onChanged(Boolean aBoolean) {
                                                if (aBoolean){
                                                    surveyPP.setVisibility(View.VISIBLE);
                                                }else {
                                                    surveyPP.setVisibility(View.GONE);
                                                }
                                            }
                                        });

                                        // Restores the default rating of 1 so the next dialog's
                                        // star coloring and rateNum agree from the start.
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                rateNum=1;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onReportClick(int position) {

                                        String ssn="";
                                        String hv="";
                                        if (userHM!=null){
                                            ssn=userHM.get("USER_SSN");
                                            String id=userHM.get("USER_ID");
                                            if (id!=null){
                                                if (id.contains(".")){
                                                    String [] idArr=id.split("\\.");
                                                    hv=idArr[0];
                                                }
                                            }
                                        }

                                        // Decree ids in a decimal form such as "45.0" are trimmed
                                        // to "45" before going into the URL; ids without a dot are
                                        // used unchanged.
                                        String decreeId=listResource.data.get(position).getDecreeid().toString();
                                        if (decreeId.contains(".")){
                                            String [] decreeArr=decreeId.split("\\.");
                                            decreeId=decreeArr[0];
                                        }

                                        String downloadUrl= "https://portal.example/SMCPortalHub/Documents/DecreeRecommendations?DecreesReadyToSend="+decreeId+"&HV="+hv;
                                        Log.e("links"," "+downloadUrl);
                                        Dialog dialog=new Dialog(HomeActivity.this, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setContentView(R.layout.webview_layout);

                                        ProgressBar webViewPP=dialog.findViewById(R.id.webViewPP);
                                        WebView webView=dialog.findViewById(R.id.webView);
                                        LinearLayout closeLin=dialog.findViewById(R.id.closeLin);

                                        closeLin.setOnClickListener(v -> {
                                            webView.destroy();
                                            dialog.dismiss();
                                        });

                                        dialog.show();
                                        webViewPP.setVisibility(View.VISIBLE);
                                        webView.getSettings().setJavaScriptEnabled(true);
                                        webView.loadUrl(downloadUrl);
                                        // A WebChromeClient is set here as well, which lets the
                                        // page use browser-UI features such as JavaScript dialogs.
                                        webView.setWebChromeClient(new WebChromeClient());
                                        webView.setWebViewClient(new WebViewClient(){
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                super.onPageFinished(view, url);
                                                webViewPP.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });

                                // Attaching the new adapter replaces whatever list was shown
                                // before.
                                decreaseRec.setAdapter(decreaseAdapter);
                            }
                        }
                    }
                }
            }
        });

        // Toggles the main progress bar from the ViewModel's loading flag for decree requests.
        decreesViewModel.getDecreesPP().observe(HomeActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean){
                    pp.setVisibility(View.VISIBLE);
                }else {
                    pp.setVisibility(View.GONE);
                }
            }
        });

        // Completes the 401 retry. The new token is saved to the session, and the call named by
        // requestName is repeated with it; a token error or an empty tag does nothing beyond the
        // error dialog or ignoring the reply.
        decreesViewModel.getTokenMLD().observe(HomeActivity.this, new Observer<Resource<TokenModel>>() {
            @Override
            public void onChanged(Resource<TokenModel> tokenModelResource) {
                if (tokenModelResource!=null){
                    if (tokenModelResource.message!=null){
                         new ErrorDialog(HomeActivity.this).showDialog(getString(R.string.something_went_wrong),false);
                    }else if (tokenModelResource.data!=null){
                        if (requestName.equals("decrease")){
                            // Stops the spinner before reloading so a swipe-driven retry does not
                            // leave it spinning while the new request runs.
                            swip.setRefreshing(false);

                            sessionManager.saveToken(tokenModelResource.data.getAccess_token());
                            // Keeps the final flag the same as the original request: true when the
                            // failed load came from a swipe.
                            if (fromSwip){
                                decreesViewModel.getDecrees(Consts.bearer+tokenModelResource.data.getAccess_token(),userHM.get("USER_SSN"),true);
                            }else {
                                decreesViewModel.getDecrees(Consts.bearer+tokenModelResource.data.getAccess_token(),userHM.get("USER_SSN"),false);
                            }
                        }else if (requestName.equals("survey")){
                            sessionManager.saveToken(tokenModelResource.data.getAccess_token());
                            // Resends the exact SurveyModel, userID and fullName that failed,
                            // because they are held in fields.
                            decreesViewModel.saveSurvey(Consts.bearer+tokenModelResource.data.getAccess_token(),surveyModel,userID,fullName);
                        }
                    }
                }
            }
        });

    }

    /**
     * Profile values read from the session in onCreate; declared after onCreate, but as instance
     * fields they are set before any use.
     */
    String date = "";
    String phoneNumber = "";
    String city = "";
    String region = "";
    String gender = "";

    /**
     * Displays snackbar notification and provides an action to complete the update
     * This is called when an update has been downloaded
     */
    private void showCompleteUpdate() {
        // Indefinite snackbar on the drawer layout so the install prompt stays until the user
        // acts.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "من فضلك اضغط علي تثبيت", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("تثبيت", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (appUpdateManager != null) {
                    // completeUpdate installs the downloaded update and restarts the app; the null
                    // check guards the case where the manager was never created.
                    appUpdateManager.completeUpdate();
                }
            }
        });
        snackbar.show();
    }

    /**
     * Reacts to flexible update progress: DOWNLOADED prompts the install, and INSTALLED
     * unregisters this listener since no later states are expected.
     */
    private InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        // After the update is downloaded, show a notification
                        // and request user confirmation to restart the app.
                        showCompleteUpdate();
                    } else if (state.installStatus() == InstallStatus.INSTALLED) {
                        if (appUpdateManager != null) {
                            appUpdateManager.unregisterListener(installStateUpdatedListener); }}
                }
            };

    @Override
    public void onBackPressed() {
        // Back closes the right drawer first; with the drawer closed, finishAffinity ends this
        // activity and every activity below it in the task, leaving the app instead of returning
        // to earlier screens.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }else {
            finishAffinity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the update flow's request code is handled; any result other than RESULT_OK, such as
        // the user declining, shows a short toast. The super call still runs for every request
        // code.
        if (requestCode==RC_APP_UPDATE){
            if (resultCode!=RESULT_OK){
                Toast.makeText(this,"تم ايقاف التحميل",Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Unregisters the install listener when the screen stops so Play Core no longer calls back
        // into this activity.
        if (appUpdateManager!=null) appUpdateManager.unregisterListener(installStateUpdatedListener);
        super.onStop();
    }
}

/*
 * Signs a user in with username and password through LoginViewModel, or sends an already logged-in
 * session straight to HomeActivity. Text links open the FAQ and forgot-password screens, and a
 * button opens sign-up. Login results arrive through LiveData: success marks the session logged in
 * and stores the user before opening Home, and another code shows a warning. An authorization
 * failure fetches a fresh token, and its observer saves it and replays the login once, keyed by
 * requestName. A blocking progress dialog follows the view model's loading flag.
 */
package com.ralrizo.apps.smcportal.UI;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Models.UserModel;
import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;
import com.ralrizo.apps.smcportal.ViewModels.LoginViewModel;
import com.ralrizo.apps.smcportal.ViewModels.Resource;
import com.google.android.material.textfield.TextInputLayout;

public class LoginActivity extends AppCompatActivity {

    Button signUpBtn;
    TextInputLayout usernameTIL, passwordTIL;
    EditText userNameEt, passEt;
    Button loginBtn;
    TextView mostFreqQ, forgetPassTv;

    LoginViewModel loginViewModel;
    SessionManager sessionManager;

    String userName = "";
    String password = "";
    String token = "";



    /**
     * "login" while a token-refresh replay is pending, empty for a login the user started. It
     * stops a second authorization failure from refreshing again.
     */
    String requestName = "";


    /**
     * Not cancelable, so the user cannot dismiss it during a request; it is shown and dismissed
     * only by the getLoginPP observer.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        signUpBtn = findViewById(R.id.signUpBtn);
        usernameTIL = findViewById(R.id.usernameTIL);
        passwordTIL = findViewById(R.id.passwordTIL);
        userNameEt = findViewById(R.id.userNameEt);
        passEt = findViewById(R.id.passEt);
        loginBtn = findViewById(R.id.loginBtn);
        mostFreqQ = findViewById(R.id.mostFreqQ);
        forgetPassTv = findViewById(R.id.forgetPassTv);

        progressDialog = new ProgressDialog(LoginActivity.this,R.style.MyAlertDialogStyle);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.login_loading));
        progressDialog.setCancelable(false);

        sessionManager = new SessionManager(LoginActivity.this);
        // A session still logged in goes straight on to Home.
        if (sessionManager.isUserLogged()) {
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
            // Returning here skips wiring listeners and observers for an activity that is already
            // finishing.
            return;
        }


        mostFreqQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    startActivity(new Intent(LoginActivity.this, FQActivity.class));

            }
        });
        forgetPassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPassActivity.class));
            }
        });


        // Scoped to this activity so the LiveData observed below survive configuration changes.
        loginViewModel = ViewModelProviders.of(LoginActivity.this).get(LoginViewModel.class);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (signInValidation())
                {

                    // Read at each press because a replay may have stored a newer token; the
                    // marker is reset so this attempt may retry once.
                    token = sessionManager.getToken();
                    requestName = "";
                    loginViewModel.loginUser(Consts.bearer+token,userName,password);
                }
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
                startActivity(intent);
            }
        });

        userNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Errors clear as soon as the user types; signInValidation sets them again on the
                // next press.
                usernameTIL.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passwordTIL.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        loginViewModel.getLoginPP().observe(LoginActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                // true shows the blocking dialog, false dismisses it.
                if (aBoolean)
                {
                    progressDialog.show();
                }else {
                    progressDialog.dismiss();
                }

            }
        });

        loginViewModel.getUserMLD().observe(LoginActivity.this, new Observer<Resource<UserModel>>() {
            @Override
            public void onChanged(Resource<UserModel> userModelResource) {

                if (userModelResource!=null)
                {
                    if (userModelResource.message!=null)
                    {
                        // Either marker is treated as an expired token. requestName lets the token
                        // observer replay the login once: a replay refused again shows the error.
                        if ((userModelResource.message.contains("Unauthorized") || userModelResource.message.contains("401")) && !requestName.equals("login")) {
                            requestName = "login";
                            loginViewModel.getToken(Consts.header, Consts.USERNAME_TOKEN, Consts.PASSWORD_TOKEN, "password");
                        } else {
                            ErrorDialog errorDialog = new ErrorDialog(LoginActivity.this);
                            errorDialog.showDialog(getString(R.string.something_went_wrong), false);

                        }

                    }
                    else if (userModelResource.data!=null)
                    {

                        // The code is lower-cased before comparison, so "Success" also signs in.
                        // Any other code is treated as wrong credentials.
                        if (userModelResource.data.getCode().toLowerCase().equals("success"))
                        {
                            // Marking the session logged in and saving the user before leaving
                            // means a later start of this screen goes straight to Home.
                            sessionManager.isUserLogged(true);
                            sessionManager.saveUserData(userModelResource.data);

                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);

                            // Finishing keeps Back from returning to the login form.
                            LoginActivity.this.finish();
                        }
                        else {

                            WarningDialog warningDialog = new WarningDialog(LoginActivity.this);
                            warningDialog.showDialog(getString(R.string.username_orpass_wrong), false, false);
                        }


                    }
                    else {
                        // Neither message nor data present: shown as a generic failure.
                        ErrorDialog errorDialog = new ErrorDialog(LoginActivity.this);
                        errorDialog.showDialog(getString(R.string.something_went_wrong), false);

                    }
                }

            }
        });

        loginViewModel.getTokenMLD().observe(LoginActivity.this, new Observer<Resource<TokenModel>>() {
            @Override
            public void onChanged(Resource<TokenModel> tokenModelResource) {
                if (tokenModelResource!=null)
                {
                    if (tokenModelResource.message!=null)
                    {

                        ErrorDialog errorDialog = new ErrorDialog(LoginActivity.this);
                        errorDialog.showDialog(getString(R.string.something_went_wrong), false);

                    }
                    else if (tokenModelResource.data!=null)
                    {
                        // Only a refresh started by the login replay resends, using the trimmed
                        // credentials from the last validation.
                        if (requestName.equals("login"))
                        {
                            // Stored before resending so later presses read the new token from
                            // sessionManager.
                            sessionManager.saveToken(tokenModelResource.data.getAccess_token());
                            loginViewModel.loginUser(Consts.bearer+tokenModelResource.data.getAccess_token(),userName,password);
                        }

                    }
                }
            }
        });


    }


    /**
     * Trims both fields, so input of only spaces counts as empty, and the trimmed values are what
     * is sent and replayed. When both are empty, both errors are set without moving focus.
     * Otherwise the first empty field gets its error and focus.
     */
    public boolean signInValidation() {

        userName=userNameEt.getText().toString().trim();
        password=passEt.getText().toString().trim();


       if (userName.equals("") && password.equals("")){
            usernameTIL.setError(getString(R.string.please_enter_username));
            passwordTIL.setError(getString(R.string.please_enter_pass));
            return false;
        }

       else if (userName.equals("")){
            usernameTIL.setError(getString(R.string.please_enter_username));
            userNameEt.requestFocus();
            return false;
        }




        else if (password.equals("")) {
            passwordTIL.setError(getString(R.string.please_enter_pass));
            passEt.requestFocus();
            return false;
        }

         else {
            return true;
        }

    }


}

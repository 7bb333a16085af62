/*
 * Collects an identity number, mobile number, username and a new password, checks them, and sends
 * a reset request through ForgetViewModel using the stored bearer token. Text watchers give live
 * feedback while typing. On Save, validationForget runs the full check and copies the field values
 * into shared fields that any later replay reuses. ForgetViewModel's LiveData drive the rest: the
 * result observer routes to LoginActivity or shows a dialog, and the progress observer toggles the
 * spinner. On an authorization failure a new token is fetched, and its observer saves it and
 * resends the same request once. The save listener is set before forgetViewModel is assigned,
 * which works because clicks arrive only after onCreate returns.
 */
package com.ralrizo.apps.smcportal.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;
import com.ralrizo.apps.smcportal.ViewModels.ForgetViewModel;
import com.ralrizo.apps.smcportal.ViewModels.Resource;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetPassActivity extends AppCompatActivity {

    TextInputLayout ssnTIL, mobileNoTIL, usernameTIL, passTIL, secondPassTIL;
    EditText secondPassET, mobileNoET, userNameET, passET, ssnET;
    Button saveBtn, cancelBtn;
    /**
     * Spinner shown while the reset request runs, switched by the getForgetPP observer.
     */
    ProgressBar pp;

    ForgetViewModel forgetViewModel;
    /**
     * requestName is empty for a send the user started and "forget" while a token-refresh replay
     * is pending. The token observer only resends when it is "forget", and a second authorization
     * failure is not retried.
     */
    String token = "" , requestName= "";
    SessionManager sessionManager;

    /**
     * Snapshot of the form taken by validationForget; the token observer resends exactly these
     * values, so they match what passed validation.
     */
    String ssn = "", userName = "", mobile = "", password = "", secondPass = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass);

        ssnTIL = findViewById(R.id.ssnTIL);
        ssnET = findViewById(R.id.ssnET);
        mobileNoTIL = findViewById(R.id.mobileNoTIL);
        usernameTIL = findViewById(R.id.usernameTIL);
        passTIL = findViewById(R.id.passTIL);
        secondPassTIL = findViewById(R.id.secondPassTIL);
        secondPassET = findViewById(R.id.secondPassET);
        mobileNoET = findViewById(R.id.mobileNoET);
        userNameET = findViewById(R.id.userNameET);
        passET = findViewById(R.id.passET);
        saveBtn = findViewById(R.id.saveBtn);
        pp = findViewById(R.id.pp);
        cancelBtn = findViewById(R.id.cancelBtn);

        sessionManager = new SessionManager(ForgetPassActivity.this);
        token = sessionManager.getToken();


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validationForget())
                {
                    // Re-read on every send because a replay may have saved a newer token since
                    // onCreate.
                    token = sessionManager.getToken();
                    // Clearing the marker lets this fresh attempt retry once after an
                    // authorization failure.
                    requestName = "";
                    forgetViewModel.forgetPass(Consts.bearer + token,ssn,userName,mobile,password);

                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPassActivity.this.finish();
            }
        });



        // Scoped to this activity, so the view model and its LiveData outlive configuration
        // changes and the observers below attach to the same instances.
        forgetViewModel = ViewModelProviders.of(ForgetPassActivity.this).get(ForgetViewModel.class);

        ssnET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Clears the old error, then flags any text not starting with 1, 2 or 3: "2..."
                // stays clear, "4..." shows the error. Empty text also fails the test, so emptying
                // the field shows the error.
                ssnTIL.setErrorEnabled(false);
                if (!charSequence.toString().startsWith("1") && !charSequence.toString().startsWith("2") && !charSequence.toString().startsWith("3"))
                {
                    ssnTIL.setError(getString(R.string.enter_valid_id));
                    ssnET.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mobileNoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only clears the error; length and prefix are checked on Save.
                mobileNoTIL.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        userNameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                usernameTIL.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                passTIL.setErrorEnabled(false);
                // Re-checks the full isValidPassword rule on every keystroke.
                if (!isValidPassword(charSequence.toString()))
                {
                    passTIL.setError(getString(R.string.pass_valid_ms));
                    passET.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        secondPassET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Compares against the current first password. Editing passET afterwards does not
                // re-run this watcher, so the match is checked again on Save.
                if (secondPassET.getText().toString().equals(passET.getText().toString()))
                {
                    secondPassTIL.setErrorEnabled(false);
                }else {
                    secondPassTIL.setError(getString(R.string.the_two_pass_dont_match));
                    secondPassET.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });




        // A non-null message means the request failed; otherwise data carries the server's status
        // word.
        forgetViewModel.getForgetMLD().observe(ForgetPassActivity.this, new Observer<Resource<String>>() {
            @Override
            public void onChanged(Resource<String> stringResource) {
                if (stringResource!=null)
                {


                    if (stringResource.message!=null)
                    {
                        // Either marker counts as an expired token. requestName tells the token
                        // observer which request to replay, once: a replay refused again shows the error.
                        if ((stringResource.message.contains("Unauthorized") || stringResource.message.contains("401")) && !requestName.equals("forget")) {
                            requestName = "forget";
                            forgetViewModel.getToken(Consts.header, Consts.USERNAME_TOKEN, Consts.PASSWORD_TOKEN, "password");
                        } else {
                            ErrorDialog errorDialog = new ErrorDialog(ForgetPassActivity.this);
                            errorDialog.showDialog(getString(R.string.something_went_wrong), false);

                        }
                    }
                    else if (stringResource.data!=null)
                    {

                        // Status words are lower-cased before comparison, so "Success" and
                        // "SUCCESS" both open the login screen. Any word other than the three
                        // handled leaves the screen unchanged.
                        if (stringResource.data.toLowerCase().equals("success"))
                        {
                            startActivity(new Intent(ForgetPassActivity.this, LoginActivity.class));
                            // Finishing after starting LoginActivity keeps Back from returning to
                            // this form.
                            ForgetPassActivity.this.finish();
                        }
                        else if (stringResource.data.toLowerCase().equals("notuser"))
                        {
                            WarningDialog warningDialog = new WarningDialog(ForgetPassActivity.this);
                            warningDialog.showDialog(getString(R.string.wrong_user_data), false,false);
                        }else if (stringResource.data.toLowerCase().equals("duplicatedusername"))
                        {
                            WarningDialog warningDialog = new WarningDialog(ForgetPassActivity.this);
                            warningDialog.showDialog(getString(R.string.this_user_name_already_exist), false,false);
                        }

                    }

                }
            }
        });

        forgetViewModel.getForgetPP().observe(ForgetPassActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                // true shows the spinner; false uses GONE so it takes no layout space.
                if (aBoolean)
                {
                    pp.setVisibility(View.VISIBLE);
                }else {
                    pp.setVisibility(View.GONE);
                }

            }
        });



        forgetViewModel.getTokenMLD().observe(ForgetPassActivity.this, new Observer<Resource<TokenModel>>() {
            @Override
            public void onChanged(Resource<TokenModel> tokenModelResource) {
                if (tokenModelResource!=null)
                {
                    if (tokenModelResource.message!=null)
                    {
                        // A failed token fetch ends the retry with the generic error dialog.
                        ErrorDialog errorDialog = new ErrorDialog(ForgetPassActivity.this);
                        errorDialog.showDialog(getString(R.string.something_went_wrong), false);
                    }
                    else if (tokenModelResource.data!=null)
                    {
                        // Only refreshes started by the reset flow resend. After recreation
                        // requestName is empty again, so a token value delivered again to the new
                        // observer does not resend.
                        if (requestName.equals("forget"))
                        {
                            // Saved first so later sends, which read the token from
                            // sessionManager, use the fresh one.
                            sessionManager.saveToken(tokenModelResource.data.getAccess_token());
                            forgetViewModel.forgetPass(Consts.bearer+ tokenModelResource.data.getAccess_token(),ssn,userName,mobile,password);
                        }
                    }
                }
            }
        });

    }

    /**
     * Reads all five fields untrimmed, then checks in a fixed order and stops at the first
     * failure, setting that field's error and focus. Order: identity number present and prefixed,
     * mobile present and long enough, username, both passwords present, then mobile prefix,
     * password rule and match. For example, "0201234567" (10 chars) fails on length, while
     * "02012345678" passes length and fails only on prefix after the username and
     * password-presence checks.
     */
    private boolean validationForget() {

        ssn = ssnET.getText().toString();
        userName = userNameET.getText().toString();
        mobile = mobileNoET.getText().toString();
        password = passET.getText().toString();
        secondPass = secondPassET.getText().toString();


        // The dialog appears only when all five are empty; if any one is filled, the per-field
        // checks below report the first empty field instead.
        if (ssn.equals("") && userName.equals("") && password.equals("") && secondPass.equals("") && mobile.equals(""))
        {
            WarningDialog warningDialog = new WarningDialog(ForgetPassActivity.this);
            warningDialog.showDialog(getString(R.string.please_complete_all), false,false);
            return false;
        }


        else if (ssn.equals("")) {
            ssnTIL.setError(getString(R.string.please_enter_ssn));
            ssnET.requestFocus();
            return false;

        }else  if (!ssn.startsWith("1") && !ssn.startsWith("2") && !ssn.startsWith("3"))
        {
            ssnTIL.setError(getString(R.string.enter_valid_id));
            ssnET.requestFocus();
            return false;
        }
        else  if (mobile.equals("")) {
            mobileNoTIL.setError(getString(R.string.please_enter_mobile));
            mobileNoET.requestFocus();
            return false;

        } else if (mobile.length() < 11) {

            mobileNoTIL.setError(getString(R.string.phone_num_size));
            mobileNoET.requestFocus();
            return false;
        } else if (userName.equals("")) {
            usernameTIL.setError(getString(R.string.please_enter_username));
            userNameET.requestFocus();
            return false;

        }else if (password.equals("")) {
            passTIL.setError(getString(R.string.please_enter_pass));
            passET.requestFocus();
            return false;

        }else if (secondPass.equals("")) {
            secondPassTIL.setError(getString(R.string.please_enter_second_pass));
            secondPassET.requestFocus();
            return false;
        }

        else if (!mobile.startsWith("012") && !mobile.startsWith("010") && !mobile.startsWith("011") && !mobile.startsWith("015")){

            mobileNoTIL.setError(getString(R.string.phone_should_start_with_0));
            mobileNoET.requestFocus();
            return false;
        }


        else if (!isValidPassword(password))
        {
            passTIL.setError(getString(R.string.pass_valid_ms));
            passET.requestFocus();
            return false;
        }

        else if (!isValidPassword(secondPass))
        {
            secondPassTIL.setError(getString(R.string.pass_valid_ms));
            secondPassET.requestFocus();
            return false;
        }

        else if (!secondPass.equals(password))
        {
            secondPassTIL.setError(getString(R.string.the_two_pass_dont_match));
            secondPassET.requestFocus();
            return false;
        }
        else {
            return true;
        }
    }


    /**
     * Requires at least one digit, one lowercase and one uppercase letter, no whitespace, and 8 or
     * more characters. "Abcdefg1" matches; "abcdefg1" fails for lack of an uppercase letter; "Abc
     * def1" fails on the space; "Abcdef1" is too short.
     */
    static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;
        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }
}

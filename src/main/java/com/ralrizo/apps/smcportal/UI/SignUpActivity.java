/*
 * Every server call goes through send, keyed by a request name. Every answer comes back through a
 * ViewModel LiveData observer set up in onCreate, which either hands an error message to onFailure
 * or acts on the data. The steps chain: loading cities fills the city spinner, and its selection
 * loads regions; the sign-up button runs validation and then the ID check; a successful check
 * starts account creation, and a successful creation reveals the code field, which the verify
 * button sends. requestName is the state shared between onFailure and the token observer, and each
 * user action clears it first so each action gets its own single retry.
 */
package com.ralrizo.apps.smcportal.UI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.ralrizo.apps.smcportal.Models.CityModel;
import com.ralrizo.apps.smcportal.Models.SignUpModel;
import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.R;
import com.ralrizo.apps.smcportal.ViewModels.RegisterViewModel;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration form. Loads cities and the chosen city's regions, checks the national ID, creates
 * the account and then sends the SMS code, which SMSReceiver stores and this screen fills in. If
 * the server answers Unauthorized, it fetches a fresh token and sends the same request again, once.
 */
public class SignUpActivity extends AppCompatActivity {

    TextInputLayout fullNameTIL, ssnTIL, birthDateTIL, mobileNoTIL, usernameTIL, passTIL, secondPassTIL, codeTIL;
    EditText fullNameET, ssnET, birthDateET, mobileNoET, userNameET, passET, secondPassET, codeET;
    RadioGroup genderRadioGroup;
    RadioButton maleRB;
    Spinner citySpinner, regionSpinner;
    Button signUpBtn, verifyBtn;
    LinearLayout codeLin;
    ProgressBar pp;

    RegisterViewModel registerViewModel;
    SessionManager sessionManager;
    SMSReceiver smsReceiver;
    /**
     * Name of the request waiting for a fresh token, or empty when there is none. onFailure
     * compares it with the failing request, so a request refused a second time shows an error
     * instead of fetching another token.
     */
    String requestName = "";

    /**
     * Kept in the same order as the names in the city and region spinners, so a spinner position
     * indexes the matching model directly.
     */
    List<CityModel> cities = new ArrayList<>();
    List<CityModel> regions = new ArrayList<>();
    /**
     * Built by validationSignUp only after every check passes, and read by send("register"), so it
     * holds the last form that validated.
     */
    SignUpModel signUpModel;
    /**
     * Field texts copied at validation time. send reads the ID, username, password, mobile and
     * code from these, not from the views, so typing after validation does not change what is
     * sent.
     */
    String fullName = "", ssn = "", birthDate = "", mobile = "", userName = "", password = "", secondPass = "", code = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        fullNameTIL = findViewById(R.id.fullNameTIL);
        fullNameET = findViewById(R.id.fullNameET);
        ssnTIL = findViewById(R.id.ssnTIL);
        ssnET = findViewById(R.id.ssnET);
        birthDateTIL = findViewById(R.id.birthDateTIL);
        birthDateET = findViewById(R.id.birthDateET);
        genderRadioGroup = findViewById(R.id.genderRadioGroup);
        maleRB = findViewById(R.id.maleRB);
        mobileNoTIL = findViewById(R.id.mobileNoTIL);
        mobileNoET = findViewById(R.id.mobileNoET);
        citySpinner = findViewById(R.id.citySpinner);
        regionSpinner = findViewById(R.id.regionSpinner);
        usernameTIL = findViewById(R.id.usernameTIL);
        userNameET = findViewById(R.id.userNameET);
        passTIL = findViewById(R.id.passTIL);
        passET = findViewById(R.id.passET);
        secondPassTIL = findViewById(R.id.secondPassTIL);
        secondPassET = findViewById(R.id.secondPassET);
        pp = findViewById(R.id.pp);
        signUpBtn = findViewById(R.id.signUpBtn);
        codeLin = findViewById(R.id.codeLin);
        codeTIL = findViewById(R.id.codeTIL);
        codeET = findViewById(R.id.codeET);
        verifyBtn = findViewById(R.id.verifyBtn);

        sessionManager = new SessionManager(SignUpActivity.this);
        // Scoped to this activity, so the same ViewModel and its LiveData survive a configuration
        // change.
        registerViewModel = ViewModelProviders.of(SignUpActivity.this).get(RegisterViewModel.class);

        // SMSReceiver stores the arriving code in the session; the field is then filled from there.
        smsReceiver = new SMSReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The parent stores the code first, so the session already holds it when the next
                // line reads it.
                super.onReceive(context, intent);
                codeET.setText(sessionManager.getCode());
            }
        };
        // Listens for incoming SMS from creation on; onDestroy unregisters this same instance.
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        // Setting the city adapter selects the first city and fires this listener, so the first
        // city's regions load with no user action, and each later choice reloads them.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                requestName = "";
                send("region");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validationSignUp()) {
                    // Cleared so this check may retry once after a refusal, even if an earlier
                    // request used up its retry.
                    requestName = "";
                    send("id");
                }
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                code = codeET.getText().toString();
                if (code.equals("")) {
                    codeTIL.setError(getString(R.string.please_fill_data));
                    codeET.requestFocus();
                } else {
                    requestName = "";
                    send("verify");
                }
            }
        });

        // Shared by all four progress flags, so whichever flag changed last decides whether the
        // bar is shown.
        Observer<Boolean> progressObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                pp.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
            }
        };
        registerViewModel.getCityPP().observe(SignUpActivity.this, progressObserver);
        registerViewModel.getRegionPP().observe(SignUpActivity.this, progressObserver);
        registerViewModel.getIdPP().observe(SignUpActivity.this, progressObserver);
        registerViewModel.getRegisterPP().observe(SignUpActivity.this, progressObserver);

        // A message wins over data: an error that also carries data still goes to onFailure. Here
        // "c" is the type letter passed on to the token request.
        registerViewModel.getCityMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                onFailure(resource.message, "city", "c");
            } else if (resource.data != null) {
                fillSpinner(citySpinner, cities, resource.data);
            }
        });

        registerViewModel.getRegionMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                onFailure(resource.message, "region", "r");
            } else if (resource.data != null) {
                fillSpinner(regionSpinner, regions, resource.data);
            }
        });

        // "success": the ID has decrees and no account yet, so the account is created next.
        registerViewModel.getIdMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                onFailure(resource.message, "id", "i");
            } else if (resource.data != null) {
                // Compared in lower case, so "Success" or "SUCCESS" from the server also match.
                if (resource.data.toLowerCase().equals("success")) {
                    send("register");
                } else if (resource.data.toLowerCase().equals("registered")) {
                    new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.id_already_registered), false, false);
                } else {
                    new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.no_decrees_for_id), false, false);
                }
            }
        });

        registerViewModel.getRegisterMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                onFailure(resource.message, "register", "g");
            } else if (resource.data != null) {
                // Success reveals the code row, where the SMS code is typed or filled in.
                if (resource.data.getCode().toLowerCase().equals("success")) {
                    codeLin.setVisibility(View.VISIBLE);
                } else if (resource.data.getCode().toLowerCase().equals("duplicatedusername")) {
                    new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.this_user_name_already_exist), false, false);
                } else {
                    new ErrorDialog(SignUpActivity.this).showDialog(getString(R.string.something_went_wrong), false);
                }
            }
        });

        // Verification shares the register progress flag, so its token type is "g" too.
        registerViewModel.getVerifyMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                onFailure(resource.message, "verify", "g");
            } else if (resource.data != null) {
                if (resource.data.toLowerCase().equals("success")) {
                    // The ok button of this dialog opens the login screen and closes this one, as
                    // the sign-up test checks.
                    new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.register_done), true, true);
                } else {
                    new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.wrong_code), false, false);
                }
            }
        });

        // Answers the token fetch that onFailure started. A failure ends the chain with an error,
        // while success stores the new token and resends the request named in requestName.
        // requestName keeps that name, so a further refusal of the resent request goes to the
        // error branch.
        registerViewModel.getTokenMLD().observe(SignUpActivity.this, resource -> {
            if (resource.message != null) {
                new ErrorDialog(SignUpActivity.this).showDialog(getString(R.string.something_went_wrong), false);
            } else if (resource.data != null) {
                sessionManager.saveToken(resource.data.getAccess_token());
                send(requestName);
            }
        });

        // Starts the chain; every other request follows from an answer or a user action.
        send("city");
    }

    /**
     * Sends one request with the stored token, which a retry may have renewed.
     */
    private void send(String request) {
        // The header is built from the token stored at call time, so a resend after saveToken
        // carries the new token.
        String header = Consts.bearer + sessionManager.getToken();
        // A name matching none of the branches, such as an empty requestName, sends nothing.
        if (request.equals("city")) {
            registerViewModel.getCities(header);
        } else if (request.equals("region")) {
            // Needs cities already filled, since the selected position indexes that list;
            // fillSpinner fills it before setting the adapter that fires this.
            registerViewModel.getRegions(header, String.valueOf(cities.get(citySpinner.getSelectedItemPosition()).getId()));
        } else if (request.equals("id")) {
            registerViewModel.checkID(header, ssn);
        } else if (request.equals("register")) {
            registerViewModel.registerUser(header, signUpModel, userName, password);
        } else if (request.equals("verify")) {
            registerViewModel.sendVerify(header, userName, mobile, Integer.parseInt(code));
        }
    }

    /**
     * Handles every failed request the same way. The first Unauthorized or 401 for a given request
     * fetches a new token and remembers the request; anything else, or a repeat refusal, shows a
     * generic error. Example: register fails with 401 while requestName is empty, so requestName
     * becomes "register" and a token is fetched; if the resend fails with 401 again, requestName
     * already equals "register" and the error dialog shows.
     */
    private void onFailure(String message, String request, String type) {
        if ((message.contains("Unauthorized") || message.contains("401")) && !requestName.equals(request)) {
            requestName = request;
            registerViewModel.getToken(Consts.header, Consts.USERNAME_TOKEN, Consts.PASSWORD_TOKEN, "password", type);
        } else {
            new ErrorDialog(SignUpActivity.this).showDialog(getString(R.string.something_went_wrong), false);
        }
    }

    /**
     * Refills the backing list in place, rather than replacing the field, so cities or regions
     * still points at the list that spinner positions index; names are added in the same order.
     */
    private void fillSpinner(Spinner spinner, List<CityModel> list, List<CityModel> data) {
        list.clear();
        list.addAll(data);
        List<String> names = new ArrayList<>();
        for (CityModel cityModel : data) {
            names.add(cityModel.getName());
        }
        // A new adapter starts at its first item, which for the city spinner triggers a region
        // load.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(SignUpActivity.this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Same rules as ForgetPassActivity for the ID, mobile and passwords; stops at the first failure
     * and puts the error on that field. Builds the SignUpModel that is sent.
     */
    private boolean validationSignUp() {
        // Errors from an earlier attempt are cleared first, so only the current first failure
        // shows.
        for (TextInputLayout til : new TextInputLayout[]{fullNameTIL, ssnTIL, birthDateTIL, mobileNoTIL, usernameTIL, passTIL, secondPassTIL}) {
            til.setErrorEnabled(false);
        }
        maleRB.setError(null);

        fullName = fullNameET.getText().toString();
        ssn = ssnET.getText().toString();
        birthDate = birthDateET.getText().toString();
        mobile = mobileNoET.getText().toString();
        userName = userNameET.getText().toString();
        password = passET.getText().toString();
        secondPass = secondPassET.getText().toString();

        // A wholly empty form gets one dialog instead of a field error; gender, city and region
        // are not part of this test.
        if (fullName.equals("") && ssn.equals("") && birthDate.equals("") && mobile.equals("") && userName.equals("") && password.equals("") && secondPass.equals("")) {
            new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.please_complete_all), false, false);
            return false;
        } else if (fullName.equals("")) {
            return fieldError(fullNameTIL, fullNameET, R.string.please_fill_data);
        } else if (ssn.equals("")) {
            return fieldError(ssnTIL, ssnET, R.string.please_enter_ssn);
        } else if (!ssn.startsWith("1") && !ssn.startsWith("2") && !ssn.startsWith("3")) {
            return fieldError(ssnTIL, ssnET, R.string.enter_valid_id);
        } else if (birthDate.equals("")) {
            return fieldError(birthDateTIL, birthDateET, R.string.please_fill_data);
        } else if (genderRadioGroup.getCheckedRadioButtonId() == -1) {
            maleRB.setError(getString(R.string.please_fill_data));
            return false;
        } else if (mobile.equals("")) {
            return fieldError(mobileNoTIL, mobileNoET, R.string.please_enter_mobile);
        } else if (mobile.length() < 11) {
            return fieldError(mobileNoTIL, mobileNoET, R.string.phone_num_size);
        } else if (!mobile.startsWith("012") && !mobile.startsWith("010") && !mobile.startsWith("011") && !mobile.startsWith("015")) {
            return fieldError(mobileNoTIL, mobileNoET, R.string.phone_should_start_with_0);
        } else if (cities.isEmpty() || regions.isEmpty()) {
            new WarningDialog(SignUpActivity.this).showDialog(getString(R.string.please_fill_data), false, false);
            return false;
        } else if (userName.equals("")) {
            return fieldError(usernameTIL, userNameET, R.string.please_enter_username);
        } else if (password.equals("")) {
            return fieldError(passTIL, passET, R.string.please_enter_pass);
        } else if (secondPass.equals("")) {
            return fieldError(secondPassTIL, secondPassET, R.string.please_enter_second_pass);
        } else if (!ForgetPassActivity.isValidPassword(password)) {
            return fieldError(passTIL, passET, R.string.pass_valid_ms);
        } else if (!secondPass.equals(password)) {
            return fieldError(secondPassTIL, secondPassET, R.string.the_two_pass_dont_match);
        }

        signUpModel = new SignUpModel();
        signUpModel.setFullname(fullName);
        signUpModel.setNationalid(ssn);
        signUpModel.setBirthdate(birthDate);
        // Validation has ensured one button is checked, so anything but the male button means
        // female.
        signUpModel.setGender(genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRB ? "M" : "F");
        signUpModel.setPhone(mobile);
        signUpModel.setCityidfk(cities.get(citySpinner.getSelectedItemPosition()).getId());
        signUpModel.setRegionidfk(regions.get(regionSpinner.getSelectedItemPosition()).getId());
        return true;
    }

    /**
     * Returns false so each failing branch of the validation can return its result in one
     * statement.
     */
    private boolean fieldError(TextInputLayout til, EditText et, int message) {
        til.setError(getString(message));
        et.requestFocus();
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }
}

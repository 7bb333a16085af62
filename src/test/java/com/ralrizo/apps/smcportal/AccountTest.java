/*
 * Robolectric tests that run the login, forgot-password and sign-up screens against a stub portal
 * server set up before each test. Each test fills the real views, clicks the real buttons and
 * waits for the asynchronous answer. It then checks what the user sees (field errors, dialog text,
 * the next screen) and what was stored (session values, server records, the HTTP log). Private
 * helpers build and submit a screen in one call and leave all waiting to the tests.
 */
package com.ralrizo.apps.smcportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ralrizo.apps.smcportal.Preferences.Consts;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.UI.ForgetPassActivity;
import com.ralrizo.apps.smcportal.UI.HomeActivity;
import com.ralrizo.apps.smcportal.UI.LoginActivity;
import com.ralrizo.apps.smcportal.UI.SignUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The stub server for the current test; tests read its stored records and its list of sent
     * SMS.
     */
    private PortalServer server;

    @Before
    public void startPortal() {
        server = Portal.server();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    /**
     * Consumes the next started intent, so a later call sees the one after it; assertOpensHome
     * peeks first for that reason.
     */
    private static Class<?> next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Turns the checked exception into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a fresh login screen through its full lifecycle, fills both fields and clicks login.
     * The answer arrives later, so callers wait before asserting.
     */
    private static LoginActivity login(String userName, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.userNameEt, userName);
        type(activity, R.id.passEt, password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    private static void assertOpensHome(LoginActivity activity) {
        // Peeks rather than takes, so next below still finds the intent.
        Portal.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class, next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginWithoutATokenFetchesOneRepeatsTheLoginAndOpensHomeWithTheProfileAndLogsNoSecret() {
        // Collects every message the OkHttp client logger publishes during the login, so the log
        // can be checked for masking.
        List<String> lines = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                lines.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("okhttp3.OkHttpClient");
        logger.addHandler(handler);
        LoginActivity activity;
        try {
            activity = login("ahmed", "Ahmed2024");
            assertOpensHome(activity);
        } finally {
            logger.removeHandler(handler);
        }
        SessionManager session = new SessionManager(activity);
        assertTrue(session.isUserLogged());
        // A token was fetched and stored because the first login was refused.
        assertFalse(session.getToken().isEmpty());
        HashMap<String, String> user = session.getUserObj();
        assertEquals("أحمد محمد علي", user.get(SessionManager.USER_FULL_NAME));
        assertEquals("28001011234567", user.get(SessionManager.USER_SSN));
        // The ID arrives as a Double, so its stored text keeps the .0 part.
        assertEquals("1007.0", user.get(SessionManager.USER_ID));
        assertEquals("القاهرة", user.get(SessionManager.CITY));
        assertEquals("مدينة نصر", user.get(SessionManager.REGION));

        String log = String.join("\n", lines);
        // The 401 shows the first login was refused for lack of a token before the retry.
        assertTrue(log, log.contains("<-- 401"));
        // The log must mask the password field and the Authorization header, and must not hold the
        // new token, the typed password or the token-fetch password constant.
        assertTrue(log, log.contains("Password=****"));
        assertFalse(log, log.contains(session.getToken()));
        assertTrue(log, log.contains("Authorization: ****"));
        assertFalse(log, log.contains("Ahmed2024"));
        assertFalse(log, log.contains(Consts.PASSWORD_TOKEN));
    }

    @Test
    public void loginRulesEmptyFieldsAndAWrongPassword() {
        // A username of one space counts as empty, and both fields get their own error at once.
        LoginActivity activity = login(" ", "");
        assertEquals(activity.getString(R.string.please_enter_username), error(activity, R.id.usernameTIL));
        assertEquals(activity.getString(R.string.please_enter_pass), error(activity, R.id.passwordTIL));
        TextView errorText = activity.findViewById(R.id.usernameTIL).findViewById(R.id.textinput_error);
        // The mask drops the vertical gravity bits, so only the right-aligned horizontal setting
        // is compared.
        assertEquals(Gravity.RIGHT, errorText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // A known user with a wrong password gets a dialog, opens no screen and stores no session.
        activity = login("ahmed", "Wrong2024");
        Portal.waitUntil(() -> Portal.dialogText() != null);
        assertEquals(activity.getString(R.string.username_orpass_wrong), Portal.dialogText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(new SessionManager(activity).isUserLogged());
    }

    @Test
    public void aRequestRefusedAgainWithTheNewTokenIsNotRepeatedAnyMoreAndShowsTheError() throws IOException {
        // Each screen starts from scratch: login submits credentials, forget submits a valid form,
        // and the first sign-up request is the city load in onCreate.
        Runnable[] screens = {
                () -> login("ahmed", "Ahmed2024"),
                () -> forget("29103152345678", "01198765432", "sara", "Sara2026y", "Sara2026y"),
                () -> Robolectric.buildActivity(SignUpActivity.class).setup(),
        };
        for (Runnable screen : screens) {
            // With every token refused, each screen must send its request exactly twice: the first
            // attempt and one resend after a fresh token, followed by the error.
            assertEquals(2, Portal.refusingEveryToken(screen));
        }
    }

    private static ForgetPassActivity forget(String ssn, String mobile, String userName, String password, String secondPass) {
        ForgetPassActivity activity = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(activity, R.id.ssnET, ssn);
        type(activity, R.id.mobileNoET, mobile);
        type(activity, R.id.userNameET, userName);
        type(activity, R.id.passET, password);
        type(activity, R.id.secondPassET, secondPass);
        activity.findViewById(R.id.saveBtn).performClick();
        return activity;
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordThatALaterLoginUses() {
        // A valid reset returns to login and closes itself; logging in with the new password then
        // proves the server stored it.
        ForgetPassActivity activity = forget("29103152345678", "01198765432", "sara", "NewPass2025", "NewPass2025");
        Portal.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class, next(activity));
        assertTrue(activity.isFinishing());
        assertOpensHome(login("sara", "NewPass2025"));
    }

    @Test
    public void forgotPasswordWarnsOfAnUnknownUserAndOfAUserNameOfAnotherId() {
        // The first seeded user's ID with a mobile that does not match gives the unknown-data
        // warning.
        ForgetPassActivity activity = forget("28001011234567", "01099999999", "ahmed", "Other2025x", "Other2025x");
        Portal.waitUntil(() -> Portal.dialogText() != null);
        assertEquals(activity.getString(R.string.wrong_user_data), Portal.dialogText());

        // A second seeded user's ID and mobile with the first user's username is refused as taken,
        // and the first user's password stays as it was.
        forget("29103152345678", "01198765432", "ahmed", "Other2025x", "Other2025x");
        Portal.waitUntil(() -> activity.getString(R.string.this_user_name_already_exist).equals(Portal.dialogText()));
        assertEquals("Ahmed2024", server.find("patients", "USERNAME", "ahmed").get(0).getAsJsonObject().get("PASSWORD").getAsString());
    }

    @Test
    public void forgotPasswordFormThatBreaksARuleIsNotSentAndCancelCloses() {
        // A wholly empty form shows its dialog at once; it is dismissed so that the field cases
        // below start with no dialog.
        ForgetPassActivity empty = forget("", "", "", "", "");
        assertEquals(empty.getString(R.string.please_complete_all), Portal.dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        // Each row breaks one rule and names the layout that should show the error and its text:
        // ID prefix, a 10-digit mobile, a 013 prefix, an all-lowercase password, a password with a
        // space, and unequal passwords.
        Object[][] cases = {
                {"49103152345678", "01198765432", "Sara2026y", "Sara2026y", R.id.ssnTIL, R.string.enter_valid_id},
                {"29103152345678", "0119876543", "Sara2026y", "Sara2026y", R.id.mobileNoTIL, R.string.phone_num_size},
                {"29103152345678", "01398765432", "Sara2026y", "Sara2026y", R.id.mobileNoTIL, R.string.phone_should_start_with_0},
                {"29103152345678", "01198765432", "sara2026y", "sara2026y", R.id.passTIL, R.string.pass_valid_ms},
                {"29103152345678", "01198765432", "Sara 2026y", "Sara 2026y", R.id.passTIL, R.string.pass_valid_ms},
                {"29103152345678", "01198765432", "Sara2026y", "Sara2026z", R.id.secondPassTIL, R.string.the_two_pass_dont_match},
        };
        // The stored password before the cases, compared afterwards to show that no case was sent.
        String before = server.find("patients", "USERNAME", "sara").get(0).getAsJsonObject().get("PASSWORD").getAsString();
        for (Object[] c : cases) {
            ForgetPassActivity activity = forget((String) c[0], (String) c[1], "sara", (String) c[2], (String) c[3]);
            assertEquals(activity.getString((int) c[5]), String.valueOf(error(activity, (int) c[4])));
        }
        // After settling, no dialog and an unchanged password show that no case reached the
        // server.
        Portal.settle();
        assertNull(Portal.dialogText());
        assertEquals(before, server.find("patients", "USERNAME", "sara").get(0).getAsJsonObject().get("PASSWORD").getAsString());
        empty.findViewById(R.id.cancelBtn).performClick();
        assertTrue(empty.isFinishing());
    }

    /**
     * Fills a valid sign-up form for the given ID and username, then clicks sign up. It first
     * waits for the first city's two regions, then picks the second city and waits for its three,
     * which checks that a city change reloads regions.
     */
    private static SignUpActivity signUp(String nid, String userName) {
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        Spinner city = activity.findViewById(R.id.citySpinner);
        Spinner region = activity.findViewById(R.id.regionSpinner);
        Portal.waitUntil(() -> region.getAdapter() != null && region.getAdapter().getCount() == 2);
        assertEquals("القاهرة", city.getSelectedItem());
        city.setSelection(1);
        Portal.waitUntil(() -> region.getAdapter().getCount() == 3);
        assertEquals("الدقي", region.getSelectedItem());
        type(activity, R.id.fullNameET, "منى عبد الله");
        type(activity, R.id.ssnET, nid);
        type(activity, R.id.birthDateET, "1995-05-05");
        ((RadioButton) activity.findViewById(R.id.femaleRB)).setChecked(true);
        // Eleven digits with the 012 prefix, so the mobile checks pass.
        type(activity, R.id.mobileNoET, "01234567890");
        type(activity, R.id.userNameET, userName);
        type(activity, R.id.passET, "Mona2025x");
        type(activity, R.id.secondPassET, "Mona2025x");
        activity.findViewById(R.id.signUpBtn).performClick();
        return activity;
    }

    /** A GSM SMS-DELIVER PDU from a numeric sender, with a UCS-2 body. */
    private static byte[] smsPdu(String from, String body) {
        // Builds the PDU byte by byte; the fixed header bytes and the seven-byte block before the
        // body are written as given.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The address length is the digit count, not the byte count; for "19999" it is 5.
        pdu.write(from.length());
        pdu.write(0x81);
        // Packs two digits per byte, with the second digit in the high half; an odd count pads the
        // last high half with 0xF. For "19999" this gives 0x91, 0x99, then 0xF9.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.writeBytes(new byte[]{0x42, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00});
        // The body is UTF-16 big-endian, and the single length byte holds its byte count, twice
        // the characters: a six-digit code gives 12, so the body must stay under 128 characters.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        return pdu.toByteArray();
    }

    @Test
    public void signUpChecksTheIdCreatesTheAccountAndVerifiesTheSmsCode() {
        // Signs up with a new ID and username, then waits for the code row that account creation
        // reveals.
        SignUpActivity activity = signUp("29505053456789", "mona");
        View codeLin = activity.findViewById(R.id.codeLin);
        Portal.waitUntil(() -> codeLin.getVisibility() == View.VISIBLE);
        // The server's latest SMS: its first item is the number it went to, the second is the
        // body.
        String[] sms = server.sms.get(server.sms.size() - 1);
        assertEquals("01234567890", sms[0]);

        // Delivers that body as an incoming SMS through the system broadcast the activity
        // registered for.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        received.putExtra("pdus", new Object[]{smsPdu("19999", sms[1])});
        received.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        EditText code = activity.findViewById(R.id.codeET);
        // The code reaches the field only through the session, which the next assertion confirms.
        Portal.waitUntil(() -> sms[1].equals(code.getText().toString()));
        assertEquals(sms[1], new SessionManager(activity).getCode());

        activity.findViewById(R.id.verifyBtn).performClick();
        Portal.waitUntil(() -> activity.getString(R.string.register_done).equals(Portal.dialogText()));
        // Clicking ok on the success dialog opens login and finishes sign-up; the new account can
        // then log in.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertEquals(LoginActivity.class, next(activity));
        assertTrue(activity.isFinishing());
        assertOpensHome(login("mona", "Mona2025x"));
    }

    @Test
    public void signUpWarnsOfARegisteredIdAndOfAnIdWithoutDecrees() {
        // The first seeded user's ID is already registered.
        SignUpActivity activity = signUp("28001011234567", "ahmed2");
        Portal.waitUntil(() -> activity.getString(R.string.id_already_registered).equals(Portal.dialogText()));
        SignUpActivity other = signUp("29912120000000", "nobody");
        Portal.waitUntil(() -> other.getString(R.string.no_decrees_for_id).equals(Portal.dialogText()));
        // Neither warning creates an account; the username tried with the registered ID has no
        // record.
        assertTrue(server.find("patients", "USERNAME", "ahmed2").size() == 0);
    }
}

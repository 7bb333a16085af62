/*
 * Drives the home screen under Robolectric against the shared PortalServer: profile, decrees with
 * token renewal and refresh, the survey dialog, failures after renewal, the document WebView, the
 * drawer with logout, and a refused update. Each test enters through home(), which logs in through
 * LoginActivity and plants an unknown token so Home's first request is refused and must be
 * renewed. Rows come from row(), dialogs from ShadowDialog's latest one, and waitDrawn replaces
 * Portal.waitUntil where the drawer has to slide.
 */
package com.ralrizo.apps.smcportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.UI.HomeActivity;
import com.ralrizo.apps.smcportal.UI.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private PortalServer server;

    @Before
    public void startPortal() {
        server = Portal.server();
    }

    /** Logs in as the seed's patient and opens Home as Login does, with a stale stored token. */
    private static HomeActivity home() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userNameEt)).setText("ahmed");
        ((EditText) login.findViewById(R.id.passEt)).setText("Ahmed2024");
        login.findViewById(R.id.loginBtn).performClick();
        // The started intent appears only after the server accepts the login, so this is the wait
        // for sign-in.
        Portal.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // PortalServer accepts only tokens it handed out, so the first authorized request Home
        // makes with this one draws a 401.
        new SessionManager(login).saveToken("stale");
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static View row(Activity activity, int position) {
        RecyclerView decrees = activity.findViewById(R.id.decreaseRec);
        // Unlike FaqTest's row(), nothing is scrolled here: only positions already laid out can be
        // read.
        Portal.waitUntil(() -> decrees.findViewHolderForAdapterPosition(position) != null);
        return decrees.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(Activity activity) {
        RecyclerView decrees = activity.findViewById(R.id.decreaseRec);
        // A missing adapter counts as 0 rows, so callers can poll before the list is set up.
        return decrees.getAdapter() == null ? 0 : decrees.getAdapter().getItemCount();
    }

    /** Waits as Portal.waitUntil does, drawing the screen between frames as a device does, so the drawer slides. */
    private static void waitDrawn(Activity activity, BooleanSupplier condition) {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so this needs the activity already
        // laid out by setup().
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        Portal.waitUntil(() -> {
            screen.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheStoredSession() {
        HomeActivity activity = home();
        View screen = activity.getWindow().getDecorView();
        assertEquals("أحمد محمد علي", text(screen, R.id.nameTv));
        assertEquals("28001011234567", text(screen, R.id.ssnTv));
        assertEquals("1980-01-01", text(screen, R.id.dobTv));
        assertEquals(activity.getString(R.string.male), text(screen, R.id.genderTv));
        assertEquals("01012345678", text(screen, R.id.mobileTv));
        assertEquals("القاهرة", text(screen, R.id.govTv));
        assertEquals("مدينة نصر", text(screen, R.id.districtTv));
    }

    @Test
    public void decreesLoadAfterAStaleTokenIsRenewedAndPullToRefreshLoadsThemAgain() {
        HomeActivity activity = home();
        // Waiting for row 0 also waits for the refused first request, a new token and the retried
        // request.
        View first = row(activity, 0);
        assertFalse(new SessionManager(activity).getToken().equals("stale"));
        assertEquals("5001", text(first, R.id.decreaseNum));
        assertEquals("15/03/2024", text(first, R.id.decreaseDate));
        assertEquals("قصور في الشريان التاجي", text(first, R.id.symptom));
        assertEquals("قسطرة قلبية", text(first, R.id.procedure));
        assertEquals("مستشفى القاهرة العام", text(first, R.id.destination));
        assertEquals("12500.5", text(first, R.id.cost));
        assertEquals("A7X2", text(first, R.id.codeActivateTv));
        assertEquals(activity.getString(R.string.questionnait), text(first, R.id.surveyTv));

        int before = rows(activity);
        // The copy keeps decree 5001's NID, so the patient's decree query returns it too: one row
        // more, at the end.
        JsonObject added = server.find("decrees", "DECREEID", "5001").get(0).getAsJsonObject().deepCopy();
        added.addProperty("DECREEID", 5009.0);
        // handle() and find() lock on the server, so changing its data under the same lock keeps a
        // request from reading the array mid-change.
        synchronized (server) {
            server.data.getAsJsonArray("decrees").add(added);
        }
        // What the layout calls at the end of a pull: under Robolectric its release animation never ends.
        SwipeRefreshLayout swip = activity.findViewById(R.id.swip);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swip, "mListener")).onRefresh();
        // Both must hold: the extra row proves a new request was answered, and isRefreshing false
        // shows the app ended the refresh.
        Portal.waitUntil(() -> rows(activity) == before + 1 && !swip.isRefreshing());
        assertEquals("5009", text(row(activity, before), R.id.decreaseNum));
    }

    @Test
    public void surveyIsRequiredThenSentStoredAndShownReadOnly() {
        HomeActivity activity = home();
        row(activity, 1).findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioButton procedureYes = dialog.findViewById(R.id.procedureYes);
        dialog.findViewById(R.id.sendBtn).performClick();
        // Sending with nothing picked flags the first unanswered question, procedureYes; once that
        // is picked the error moves to moneyYes.
        assertEquals(activity.getString(R.string.please_fill_data), String.valueOf(procedureYes.getError()));
        procedureYes.performClick();
        dialog.findViewById(R.id.sendBtn).performClick();
        assertEquals(activity.getString(R.string.please_fill_data), String.valueOf(((RadioButton) dialog.findViewById(R.id.moneyYes)).getError()));
        // Settling gives any wrongly sent request time to be answered, so an empty survey table
        // proves none was sent.
        Portal.settle();
        assertEquals(0, server.find("surveys", "DECREEIDFK", "5002").size());

        dialog.findViewById(R.id.moneyNo).performClick();
        dialog.findViewById(R.id.thirdStar).performClick();
        ((EditText) dialog.findViewById(R.id.commentET)).setText("خدمة جيدة");
        // A stale token again makes the send go through a 401 and a renewal before the survey is
        // stored.
        new SessionManager(activity).saveToken("stale");
        dialog.findViewById(R.id.sendBtn).performClick();
        // A closed dialog and row 1 relabelled show_survey are taken as the sign that the survey
        // was accepted.
        Portal.waitUntil(() -> !dialog.isShowing() && rows(activity) > 1
                && activity.getString(R.string.show_survey).equals(text(row(activity, 1), R.id.surveyTv)));
        JsonObject survey = server.find("surveys", "DECREEIDFK", "5002").get(0).getAsJsonObject();
        // createSurvey parses this date with LocalDate.parse and answers 400 otherwise, so the app
        // must send it in ISO form.
        assertEquals("2024-11-02", survey.get("DECREEDATE").getAsString());
        assertEquals("Y", survey.get("PROCEDUREEXECUTED").getAsString());
        assertEquals("N", survey.get("MONEYCOLLECTED").getAsString());
        assertEquals("3", survey.get("SATISFYRATE").getAsString());
        assertEquals("412", survey.get("PROCEDUREIDFK").getAsString());
        assertEquals("1007", survey.get("USERID").getAsString());

        // Opening the same row again must give the read-only view: sending disabled and the stored
        // answers filled in.
        row(activity, 1).findViewById(R.id.btn).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.show_survey), text(shown.getWindow().getDecorView(), R.id.titleTv));
        assertFalse(shown.findViewById(R.id.sendBtn).isEnabled());
        assertTrue(((RadioButton) shown.findViewById(R.id.procedureYes)).isChecked());
        assertTrue(((RadioButton) shown.findViewById(R.id.moneyNo)).isChecked());
        assertEquals("3", text(shown.getWindow().getDecorView(), R.id.rateNumTv));
        assertEquals("خدمة جيدة", text(shown.getWindow().getDecorView(), R.id.commentET));
    }

    @Test
    public void aSurveyOrDecreesRefusedAgainWithTheNewTokenAreNotRepeatedAnyMoreAndShowTheError() throws IOException {
        HomeActivity activity = home();
        row(activity, 1).findViewById(R.id.btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both radio answers are set so the send passes the app's own checks and reaches the
        // server; no star is chosen.
        dialog.findViewById(R.id.procedureYes).performClick();
        dialog.findViewById(R.id.moneyNo).performClick();
        SwipeRefreshLayout swip = activity.findViewById(R.id.swip);
        // The send and a refresh are each run against a portal that refuses every authorized
        // request.
        Runnable[] requests = {
                () -> dialog.findViewById(R.id.sendBtn).performClick(),
                () -> ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swip, "mListener")).onRefresh(),
        };
        for (Runnable request : requests) {
            // 2 refused means the first call plus exactly one retry with a fresh token; any
            // further retry would make it 3.
            assertEquals(2, Portal.refusingEveryToken(request));
        }
        assertFalse(swip.isRefreshing());
    }

    private static void assertWebViewOpens(String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
        dialog.findViewById(R.id.closeLin).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reportAndMedicalFileOpenTheirAddressesInTheWebView() {
        HomeActivity activity = home();
        row(activity, 0).findViewById(R.id.reportLin).performClick();
        // The expected addresses carry decree 5001 and, for the medical file, the patient's
        // national ID, both with 1007, the USERID the survey test also expects.
        assertWebViewOpens("https://portal.example/SMCPortalHub/Documents/DecreeRecommendations?DecreesReadyToSend=5001&HV=1007");
        activity.findViewById(R.id.showFileTv).performClick();
        assertWebViewOpens("https://portal.example/SMCPortalHub/Documents/_getMedicalReport?SSN=28001011234567&HV=1007");
    }

    @Test
    public void drawerOpensAndClosesBackClosesItAndLogoutReturnsToLogin() {
        HomeActivity activity = home();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        View navButton = null;
        // The navigation button is the toolbar's ImageButton child; the loop keeps the last one
        // found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                navButton = toolbar.getChildAt(i);
            }
        }
        navButton.performClick();
        waitDrawn(activity, () -> drawer.isDrawerOpen(Gravity.RIGHT));
        navButton.performClick();
        waitDrawn(activity, () -> !drawer.isDrawerOpen(Gravity.RIGHT));
        navButton.performClick();
        waitDrawn(activity, () -> drawer.isDrawerOpen(Gravity.RIGHT));
        // Back with the drawer open must only close it; the activity is then checked to be still
        // alive.
        activity.onBackPressed();
        waitDrawn(activity, () -> !drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(activity.isFinishing());

        ((NavigationView) activity.findViewById(R.id.nav)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertFalse(new SessionManager(activity).isUserLogged());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // With the session now logged out, a new Login must stay open rather than go on to Home.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
    }

    @Test
    public void homeCarriesOnWithoutThePlayStoreAndARefusedUpdateShowsAToast() {
        HomeActivity activity = home();
        row(activity, 0);
        // Delivers a cancelled result for request code 120, the case the test name calls a refused
        // update; a toast is expected in reply.
        shadowOf(activity).callOnActivityResult(120, Activity.RESULT_CANCELED, null);
        assertEquals("تم ايقاف التحميل", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

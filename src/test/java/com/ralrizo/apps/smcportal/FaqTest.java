/*
 * Drives the question-bank screen under Robolectric against the shared PortalServer: categories
 * and the first page, category search with its warnings, the next page on scroll, and voting.
 * open() waits until the first page is bound, and row() scrolls a position into view and waits for
 * its holder, since layout and server answers only land while Portal.waitUntil runs the main
 * looper. Votes change both the server's data and the app's session, and the tests read both back.
 */
package com.ralrizo.apps.smcportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrizo.apps.smcportal.Preferences.SessionManager;
import com.ralrizo.apps.smcportal.UI.FQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    private PortalServer server;

    @Before
    public void startPortal() {
        server = Portal.server();
    }

    private static FQActivity open() {
        FQActivity activity = Robolectric.buildActivity(FQActivity.class).setup().get();
        RecyclerView questions = activity.findViewById(R.id.questionRec);
        // Waiting for at least one row, not just an adapter, means the first page has actually
        // arrived.
        Portal.waitUntil(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static int rows(FQActivity activity) {
        RecyclerView questions = activity.findViewById(R.id.questionRec);
        return questions.getAdapter().getItemCount();
    }

    private static View row(FQActivity activity, int position) {
        RecyclerView questions = activity.findViewById(R.id.questionRec);
        questions.scrollToPosition(position);
        // Holders exist only for laid-out positions, so after the scroll the holder is polled for;
        // asking at once could give null.
        Portal.waitUntil(() -> questions.findViewHolderForAdapterPosition(position) != null);
        return questions.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void search(FQActivity activity, String question) {
        ((EditText) activity.findViewById(R.id.questionET)).setText(question);
        activity.findViewById(R.id.searchBtn).performClick();
    }

    @Test
    public void opensWithTheCategoriesAfterAllAndTheFirstPageOfQuestions() {
        FQActivity activity = open();
        Spinner categories = activity.findViewById(R.id.categorySpinner);
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("الكل", categories.getItemAtPosition(0));
        assertEquals("التسجيل والدخول", categories.getItemAtPosition(1));
        // The server pages by PAGE_SIZE, so a full first page is exactly 10 rows.
        assertEquals(PortalServer.PAGE_SIZE, rows(activity));

        View first = row(activity, 0);
        assertEquals("كيف أسجل حسابًا جديدًا؟", text(first, R.id.questionTv));
        assertEquals("من شاشة الدخول اختر تسجيل حساب جديد وأدخل بياناتك.", text(first, R.id.answerTv));
        assertEquals("4", text(first, R.id.likeCountTv));
        assertEquals("1", text(first, R.id.dislikeCountTv));
        // Row 2 is expected to show 0 and 0, and a date line of modif_date, a space, then the
        // date.
        View unrated = row(activity, 2);
        assertEquals("0", text(unrated, R.id.likeCountTv));
        assertEquals("0", text(unrated, R.id.dislikeCountTv));
        assertEquals(activity.getString(R.string.modif_date) + " 2024-01-12", text(unrated, R.id.modifyDate));
    }

    @Test
    public void searchShowsTheCategorysMatchesAndWarnsOfALeadingSpaceOrNoMatch() {
        FQActivity activity = open();
        ((Spinner) activity.findViewById(R.id.categorySpinner)).setSelection(2);
        search(activity, "القرار");
        Portal.waitUntil(() -> rows(activity) == 3);
        assertEquals("ما هو كود الرسالة في القرار؟", text(row(activity, 0), R.id.questionTv));
        assertEquals("كيف أطبع تقرير القرار؟", text(row(activity, 1), R.id.questionTv));
        assertEquals("متى يصدر القرار؟", text(row(activity, 2), R.id.questionTv));

        // The warning is read right after the click without waiting, so a leading space must be
        // refused before any request is sent.
        search(activity, " القرار");
        assertEquals(activity.getString(R.string.dont_start_q_with_space), Portal.dialogText());
        // dialogText gives null for a dialog no longer showing, so dismissing this one lets the
        // next wait see only the new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        search(activity, "سؤال لا مثيل له");
        Portal.waitUntil(() -> Portal.dialogText() != null);
        assertEquals(activity.getString(R.string.no_question), Portal.dialogText());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        FQActivity activity = open();
        RecyclerView questions = activity.findViewById(R.id.questionRec);
        questions.smoothScrollToPosition(PortalServer.PAGE_SIZE - 1);
        // 13 is the 10 rows of page one plus 3 from page two.
        Portal.waitUntil(() -> rows(activity) == 13);
        assertEquals("كم نجمة أعطي في التقييم؟", text(row(activity, 12), R.id.questionTv));
    }

    @Test
    public void aVoteIsSentKeptShownOnItsRowAloneAndLocksTheQuestionAlsoWhenReopened() {
        FQActivity activity = open();
        View question = row(activity, 4);
        ImageView like = question.findViewById(R.id.like_img);
        like.performClick();
        SessionManager session = new SessionManager(activity);
        // The key appears only once the server has answered, so this also waits for the request.
        Portal.waitUntil(() -> session.getLikes().containsKey("5"));
        assertEquals(true, session.getLikes().get("5"));
        // rate() adds one per request, so 2 means exactly one like on top of the seed's single
        // one.
        assertEquals(2, server.find("questions", "ID", "5").get(0).getAsJsonObject().get("RATEUP").getAsInt());
        assertEquals(View.GONE, activity.findViewById(R.id.pp).getVisibility());
        assertFalse(like.isEnabled());
        assertFalse(question.findViewById(R.id.dislike_img).isEnabled());
        // Rows scrolled into view later may reuse its row's views, active icon included.
        for (int position = 5; position < PortalServer.PAGE_SIZE; position++) {
            ImageView otherLike = row(activity, position).findViewById(R.id.like_img);
            assertEquals(R.drawable.inactive_like, shadowOf(otherLike.getDrawable()).getCreatedFromResId());
        }

        // A new activity must lock the row again from the session alone, showing the active like
        // icon.
        View reopened = row(open(), 4);
        ImageView likeAgain = reopened.findViewById(R.id.like_img);
        assertFalse(likeAgain.isEnabled());
        assertFalse(reopened.findViewById(R.id.dislike_img).isEnabled());
        assertEquals(R.drawable.active_like, shadowOf(likeAgain.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedVoteShowsTheErrorDialog() throws IOException {
        FQActivity activity = open();
        View question = row(activity, 5);
        // Portal.server() sets the app's address only once, with this port, so the server must
        // come back on the same port.
        int port = server.port();
        server.stop();
        try {
            question.findViewById(R.id.dislike_img).performClick();
            Portal.waitUntil(() -> Portal.dialogText() != null);
            assertEquals(activity.getString(R.string.something_went_wrong), Portal.dialogText());
            // Row 5 is question 6; a failed vote must leave it out of the session.
            assertFalse(new SessionManager(activity).getLikes().containsKey("6"));
        } finally {
            // Restarting in finally keeps one failed assertion from leaving the shared server down
            // for the tests after it.
            server.start(port);
        }
    }
}

/*
 * Robolectric tests of FeedBackActivity: the required-field check and the character counter,
 * sending, the form coming back when the server refuses or is down, and the question asked on
 * leaving with edits. The @Before method logs in and starts a new activity, so each test begins
 * with an untouched form.
 */
package org.torvodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.torvodor.utils.Config;

/** Feedback. */
public class FeedBackTest extends AppTestBase {

    private FeedBackActivity feedBack;

    @Before
    public void openFeedBack() throws Exception {
        logIn();
        feedBack = start(FeedBackActivity.class);
    }

    @Test
    public void feedbackIsCheckedCountedAndSent() {
        // The mobile number comes prefilled from the logged-in user.
        assertEquals(MOBILE, text(feedBack, R.id.editTextFeedbackMobileNo));
        type(feedBack, R.id.editTextFeedbackName, "Asha");
        type(feedBack, R.id.editTextFeedbackEmail, EMAIL);
        click(feedBack, R.id.buttonFeedBack);
        // With the comment left empty, only the comment field gets the required error and the form
        // stays open.
        assertEquals(string(R.string.error_field_required), error(feedBack, R.id.editTextComment));

        type(feedBack, R.id.editTextComment, "Great course");
        // "Great course" has 12 characters and 288 remain, which points to a limit of 300
        // characters (300 − 12 = 288).
        assertEquals(feedBack.getString(R.string.characters_remaining, 288),
                text(feedBack, R.id.textViewCharacterCount));
        click(feedBack, R.id.buttonFeedBack);
        await(feedBack::isFinishing);
        assertEquals(string(R.string.message_feedback_sent_success), toast());
    }

    @Test
    public void feedbackFormComesBackWithAMessageWhenTheServerRefusesOrIsDown() {
        // Replacing the stored header with one built from the password "stale" makes the server
        // refuse the request, so the form comes back with the not-sent message.
        prefs().edit().putString(Config.AUTH_HEADER, authHeader("stale")).commit();
        type(feedBack, R.id.editTextFeedbackName, "Asha");
        type(feedBack, R.id.editTextFeedbackEmail, EMAIL);
        type(feedBack, R.id.editTextComment, "Great course");
        click(feedBack, R.id.buttonFeedBack);
        awaitFormBack(feedBack, R.id.linearLayoutProgressBarFeedBack, R.id.linearLayoutFeedBack,
                R.string.message_feedback_not_sent);

        // With the backend stopped, the same click fails at the network level and shows the
        // request-failed error instead.
        backend.stop();
        click(feedBack, R.id.buttonFeedBack);
        awaitFormBack(feedBack, R.id.linearLayoutProgressBarFeedBack, R.id.linearLayoutFeedBack,
                R.string.error_request_failed);
    }

    @Test
    public void leavingWithChangesAsksFirst() {
        ((EditText) feedBack.findViewById(R.id.editTextFeedbackName)).setText("Asha");
        feedBack.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper must be idled so the dismissal posted by the click runs before the
        // dialog state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(feedBack.isFinishing());

        // The negative answer leaves without sending: the activity finishes and the user is told
        // the feedback was not sent.
        feedBack.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feedBack.isFinishing());
        assertEquals(string(R.string.message_feedback_not_sent), toast());
    }

    @Test
    public void leavingWithoutChangesJustCloses() {
        // With no edits, back finishes the activity at once without asking.
        feedBack.onBackPressed();
        assertTrue(feedBack.isFinishing());
    }
}

/*
 * Checks form input. Each failing check sets an error message from string resources on the given
 * EditText, moves focus there, and returns false. isEmpty is the exception, returning true on
 * failure. Callers can stop at the first failed check because focus lands on that field.
 */
package org.torvodor.helper;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;

import org.torvodor.R;

/**
 * Field checks for the forms; a failed check puts its error on the field.
 */
public class Validations {

    private Context context;

    public Validations(Context context) {
        this.context = context;
    }

    public boolean isEmpty(EditText editText) {
        // Whitespace-only text counts as empty because it is trimmed first.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.setError(context.getString(R.string.error_field_required));
            editText.requestFocus();
            return true;
        }
        return false;
    }

    public boolean isValidMobileNo(String mobileNo, EditText editText) {
        // After trimming, the number must be exactly ten digits: "9876543210" passes, while "98765
        // 43210" and "+919876543210" fail.
        if (mobileNo.trim().matches("\\d{10}")) {
            return true;
        }
        editText.setError(context.getString(R.string.error_invalid_mobile_no));
        editText.requestFocus();
        return false;
    }

    public boolean isValidEmail(String email, EditText editText) {
        // Uses Android's built-in email pattern on the trimmed text.
        if (Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return true;
        }
        editText.setError(context.getString(R.string.error_invalid_email));
        editText.requestFocus();
        return false;
    }

    public boolean isEqual(EditText editText, String password, String confirmPassword) {
        // Passwords are compared exactly, case included, with no trimming, so a trailing space
        // makes them differ.
        if (password.equals(confirmPassword)) {
            return true;
        }
        editText.setError(context.getString(R.string.error_passwords_do_not_match));
        editText.requestFocus();
        return false;
    }

    public boolean isEqual(int first, int second) {
        return first == second;
    }

    /**
     * The text telling how many characters of the feedback comment's maximum are left.
     */
    public String setCharacterRemaining(Context context, int characterCount) {
        // The limit comes from an integer resource. If it is 500 and 120 characters are typed, the
        // text is built with 380, and typing past the limit gives a negative count.
        int maxLength = context.getResources().getInteger(R.integer.feedback_comment_max_length);
        return context.getString(R.string.characters_remaining, maxLength - characterCount);
    }
}

/*
 * Shows a confirmation dialog tied to one Activity and optionally toasts a message after a button
 * is pressed. The negative button also finishes the activity.
 */
package org.torvodor.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import org.torvodor.R;

/**
 * Asks the user before leaving a screen: the positive button stays on the screen, the negative one
 * leaves it. Each button shows its message, if any, as a toast.
 */
public class Message {

    private Activity activity;

    public Message(Activity activity) {
        this.activity = activity;
    }

    public void showAlert(String title, String message, String positive, String negative,
                          final String positiveMessage, final String negativeMessage) {
        // The dialog uses the app's AlertTheme style and is built from the activity, so it shows
        // in that activity's window.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AlertTheme).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                showToast(positiveMessage);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                showToast(negativeMessage);
                // Finish runs after the toast is queued. The toast uses the application context,
                // so it still shows after the activity closes.
                activity.finish();
            }
        });
        alertDialog.show();
    }

    private void showToast(String text) {
        // A null or empty message shows no toast, so callers can pass either to stay silent.
        if (text != null && !text.isEmpty()) {
            Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}

package com.mellalix.payment.kit;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import datamodels.StaticDataModel;

/**
 * Stand-in for the common part of the payment kit's screens (outside code that no registry serves, and a
 * billing service): a screen that TransactionTimeOutExpire can hand the session timeout to.
 */
public class PaymentKitScreen extends AppCompatActivity {

    /**
     * Hands the caller the timeout as its "result" extra and closes this screen.
     */
    public void setTimoutResult() {
        Intent data = new Intent();
        data.putExtra("result", StaticDataModel.TXN_TIMEOUT_CODE);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}

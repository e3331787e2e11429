package com.mellalix.payment.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import datamodels.StaticDataModel;

/**
 * Stand-in for the payment kit's first payment screen (a billing service, not rebuilt here). It takes no
 * payment and answers unpaid: back hands the caller "user_cancelled", and when the payment session runs out
 * it opens TransactionTimeOutExpire, which hands the timeout back through setTimoutResult().
 */
public class PWECouponsActivity extends PaymentKitScreen {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable sessionTimeout = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(PWECouponsActivity.this, TransactionTimeOutExpire.class));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("Payment kit stand-in: no payment is taken here.");
        setContentView(textView);

        StaticDataModel.topActivityCoup = this;
        StaticDataModel.PAY_ACTIVITY_STACK_TOP = 0;
        handler.postDelayed(sessionTimeout, StaticDataModel.TXN_SESSION_DEFINED_MINUTES * 60 * 1000);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("result", StaticDataModel.TXN_USERCANCELLED_CODE);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(sessionTimeout);
        super.onDestroy();
    }
}

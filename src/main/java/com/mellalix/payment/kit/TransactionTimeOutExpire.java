/*
 * Shows a timeout screen with a toolbar. When the user leaves it by back or by the toolbar's up
 * arrow, it reports the timeout to the payment screen that StaticDataModel.PAY_ACTIVITY_STACK_TOP
 * selects, then closes itself. Both exits go through initiateNewTransaction, which reads the
 * shared static index and the matching static activity reference, so both must be set before this
 * screen is dismissed.
 */
package com.mellalix.payment.kit;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import datamodels.StaticDataModel;

import receivers.ConnectivityReceiver;

public class TransactionTimeOutExpire extends AppCompatActivity {

    private ConnectivityReceiver connectivityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_time_out_expire);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Dereferences getSupportActionBar directly, relying on the setSupportActionBar call just
        // before it to have installed the layout's toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Timeout");
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow is treated as back, and the item still falls through to the superclass,
        // whose return value is what the caller gets.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        initiateNewTransaction();
    }

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to isolate the size class and returns true
     * for large or xlarge; small and normal sizes give false.
     */
    public boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }


    /**
     * Each index value from 0 to 10 picks one stored activity, for example 1 calls setTimoutResult
     * on topActivityCC and 10 on topActivityUPI, after which this screen finishes. A value outside
     * 0 to 10 matches no branch, so the screen stays open.
     */
    private void initiateNewTransaction() {
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 0) {
            StaticDataModel.topActivityCoup.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 1) {
            StaticDataModel.topActivityCC.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 2) {
            StaticDataModel.topActivityDC.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 3) {
            StaticDataModel.topActivityNB.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 4) {
            StaticDataModel.topActivityPayOpt.setTimoutResult();
            finish();

        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 5) {
            StaticDataModel.topActivityDebAtm.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 6) {
            StaticDataModel.topActivityWallet.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 7) {
            StaticDataModel.topActivityProcPay.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 8) {
            StaticDataModel.topActivityCoupDet.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 9) {
            StaticDataModel.topActivitySC.setTimoutResult();
            finish();
        }
        if (StaticDataModel.PAY_ACTIVITY_STACK_TOP == 10) {
            StaticDataModel.topActivityUPI.setTimoutResult();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

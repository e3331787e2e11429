/*
 * Holds process-wide mutable state and fixed codes shared by the payment screens. It keeps static
 * references to the active screen of each payment type and an index saying which of them is on
 * top. It also keeps session-timer settings, request codes, and string codes for payment options
 * and transaction outcomes. Nothing here is synchronized or reset by this class: values last as
 * long as the app process, and callers read and write them directly.
 */
package datamodels;

import android.view.MenuItem;

import com.mellalix.payment.kit.PWECouponsActivity;
import com.mellalix.payment.kit.PWECouponsDetailActivity;
import com.mellalix.payment.kit.PWECreditCardActivity;
import com.mellalix.payment.kit.PWEDebitAtmPin;
import com.mellalix.payment.kit.PWEDebitCardActivity;
import com.mellalix.payment.kit.PWENetBankingActivity;
import com.mellalix.payment.kit.PWEPaymentOptionActivity;
import com.mellalix.payment.kit.PWEProcessPaymentActivity;
import com.mellalix.payment.kit.PWEUpiActivity;
import com.mellalix.payment.kit.PWEWalletActivity;
import com.mellalix.payment.kit.SavedCardActivity;

public class StaticDataModel {

    /**
     * TransactionTimeOutExpire picks one of these by PAY_ACTIVITY_STACK_TOP and calls
     * setTimoutResult on it: 0 coupons, 1 credit card, 2 debit card, 3 net banking, 4 payment
     * options, 5 debit ATM PIN, 6 wallet, 7 process payment, 8 coupon detail, 9 saved card, 10
     * UPI.
     */
    public static PWECreditCardActivity topActivityCC;
    public static PWEDebitCardActivity topActivityDC;
    public static PWENetBankingActivity topActivityNB;
    public static PWEPaymentOptionActivity topActivityPayOpt;
    public static PWEProcessPaymentActivity topActivityProcPay;
    public static PWECouponsActivity topActivityCoup;
    public static PWECouponsDetailActivity topActivityCoupDet;
    public static PWEDebitAtmPin topActivityDebAtm;
    public static PWEWalletActivity topActivityWallet;
    public static SavedCardActivity topActivitySC;
    public static PWEUpiActivity topActivityUPI;

    /**
     * Fixed string codes naming payment options; every use refers to these constants rather than
     * repeating the text.
     */
    public static final String PAYOPT_CREDITCARD_CODE = "credit_card";
    public static final String PAYOPT_DEBITCARD_CODE = "debit_card";
    public static final String PAYOPT_NETBANK_CODE = "net_bank";
    public static final String PAYOPT_SAVED_CARD_CODE = "saved_card";
    public static final String PAYOPT_WALLET_CODE = "wallet_card";
    public static final String PAYOPT_DEBIT_ATM_CODE = "debit_atm";
    public static final String PAYOPT_UPI_CODE = "upi";

    /**
     * Fixed string codes for transaction outcomes and session events; they are final, unlike the
     * session values further down.
     */
    public static final String TXN_SESSION_STARTED_CODE = "session_started";
    public static final String TXN_SUCCESS_CODE = "payment_successfull";
    public static final String TXN_FAILED_CODE = "payment_failed";
    public static final String TXN_SESSION_EXPIRED_CODE = "session_expired";
    public static final String TXN_DROPPED_CODE = "dropped";
    public static final String TXN_USERCANCELLED_CODE = "user_cancelled";
    public static final String TXN_USER_FAILED_CODE = "user_failed";
    public static final String TXN_BACKPRESSED_CODE = "back_pressed";
    public static final String TXN_SESSION_CANCELLED_CODE_TRUE = "session_expired_cancell_true";
    public static final String TXN_SESSION_CANCELLED_CODE_FALSE = "session_expired_cancell_false";
    public static final String TXN_TIMEOUT_CODE = "txn_session_timeout";
    public static final String TXN_BANK_BACK_PRESSED_CODE = "bank_back_pressed";
    public static final String TXN_INVALID_INPUT_DATA_CODE = "invalid_input_data";
    public static final String TXN_ERROR_RETRY_FAILED_CODE = "retry_fail_error";
    public static final String TXN_ERROR_SERVER_ERROR_CODE = "error_server_error";
    public static final String TXN_ERROR_NO_RETRY_CODE = "error_noretry";
    public static final String TXN_ERROR_TXN_NOT_ALLOWED_CODE = "trxn_not_allowed";


    public static int IS_SESSION_TIMEOUT_EXPIRED = 0;
    public static long TXN_SESSION_DEFINED_MINUTES = 15L;
    /**
     * Computed once when the class loads: 15 × 60 × 1000 = 900000 ms, and dividing by 100 gives
     * 9000 ms, one hundredth of the session. Assigning TXN_SESSION_DEFINED_MINUTES later does not
     * recompute this value.
     */
    public static long TXN_SESSION_PROGRESS_INTERVAL = (TXN_SESSION_DEFINED_MINUTES * 60 * 1000) / 100;

    public static final int TXN_STOP_REM_TIMER_CODE = 0;
    /**
     * 14 minutes plus 60 seconds comes to 15 minutes, the same length as
     * TXN_SESSION_DEFINED_MINUTES; both fields are mutable, unlike the final codes around them.
     */
    public static int TXN_SESSION_REM_MINUTES = 14;
    public static int TXN_SESSION_REM_SECONDS = 60;
    public static final int TXN_STOP_PROGRESS_CODE = 105;

    /**
     * The three request codes take the distinct values 102, 100 and 101, so none of them collide
     * with each other.
     */
    public static final int TXN_REM_TIME_REQUEST_CODE = 102;
    public static final int PWE_REQUEST_CODE = 100;
    public static final int COUPON_VIEW_REQUEST_CODE = 101;

    public static String REST_BASE_URL = "https://pay.mellalix.in";
    public static String REST_BASE_URL_TEST = "https://testpay.mellalix.in";
    public static String PAY_MODE = "test";
    public static MenuItem sessionBadge;
    public static int txnSessionStartFlag = 0;
    public static String public_key_for_rsa = "";
    public static String private_key_for_rsa = "";

    public static int IS_APP_MINIMIZE = 0, KEYBOARD_SETTING_HEIGHT_PX = 400;
    /**
     * Index into the table of top-screen references above; it starts at 0, which
     * TransactionTimeOutExpire treats as the coupons screen.
     */
    public static int PAY_ACTIVITY_STACK_TOP = 0;
}

package com.mellalix.payment.kit;

/**
 * Stand-in for one of the payment kit's screens (a billing service, not rebuilt here); the app only hands
 * it the session timeout through setTimoutResult().
 */
public class PWECreditCardActivity extends PaymentKitScreen {
}

package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the payment SDK's activity (a billing service, not rebuilt here). It takes the
 * charge and answers unpaid: pay_result "fail". Only a test's own call to answerWith may set
 * another result.
 */
public class PaymentActivity extends Activity {

    private static final String TAG = "PaymentActivity";
    private static String sPayResult = "fail";

    public static void answerWith(String payResult) {
        sPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "charge: " + getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        // Answers at once without any payment screen, unlike Ping++.
        setResult(RESULT_OK, new Intent().putExtra("pay_result", sPayResult));
        finish();
    }
}

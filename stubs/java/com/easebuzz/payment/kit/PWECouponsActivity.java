// Stand-in for the Easebuzz payment kit's checkout screen (com.easebuzz.payment.kit), which is not served
// anywhere here. No payment can be made: it closes at once and hands back "payment_failed", so the
// app's screens take their unpaid path.
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PWECouponsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent's payment extras are never read, unlike the Easebuzz kit, which uses them to
        // start its checkout.
        Intent result = new Intent();
        result.putExtra("result", "payment_failed");
        result.putExtra("payment_response", "{}");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}

// Stand-in for the Easebuzz payment kit, which can't be had here: the payment screen finishes at
// once and answers unpaid, never paid.
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class PWECouponsActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JSONObject response = new JSONObject(Map.of(
        "pay_mode", getIntent().getStringExtra("pay_mode"),
        "error_msg", "no payment taken"));
    setResult(RESULT_CANCELED, new Intent()
        .putExtra("result", "payment_failed")
        .putExtra("payment_response", response.toString()));
    finish();
  }
}

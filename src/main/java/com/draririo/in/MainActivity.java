/*
 * Hosts the Flutter UI and links it to native Android for a device-id lookup, a payment screen and
 * screenshot blocking. configureFlutterEngine registers a channel that answers "deviceid" with the
 * Android ID. onCreate registers the payment channel: an accepted "payWithEasebuzz" call stores
 * its Result in channel_result, clears start_payment and starts the payment activity with request
 * code 100. That Result is answered either by startPayment's catch block or by onActivityResult,
 * and each of these first sets start_payment back to true. After each resume, the window and the
 * nested SurfaceView are marked secure.
 */
package com.draririo.in;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.google.gson.Gson;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
 String bucket = "instituteimages";
  private static final String EASEBUZZ_CHANNEL = "easebuzz";
  private static final String S3_CHANNEL = "s3integration";
  private static final String DEVICECHANNEL = "iddevice";
  private EventChannel channel;
  /**
   * Holds the Result of the latest accepted payment call; startPayment and onActivityResult both
   * reply through it.
   */
  MethodChannel.Result channel_result;
  /**
   * True while no payment is pending; payment calls that arrive while it is false are ignored.
   */
  private boolean start_payment = true;

  @Override
  public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);
    // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
    WindowManager.LayoutParams.FLAG_SECURE);
    MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(),
      DEVICECHANNEL);

    channel.setMethodCallHandler(
      (call, result) -> {
        // Only "deviceid" gets a reply, with the Settings.Secure.ANDROID_ID string.
        if (call.method.equals("deviceid")) {
          String androidId = Settings.Secure.getString(getContext().getContentResolver(),
        Settings.Secure.ANDROID_ID);
          result.success(androidId);
        }
      }
      );
  }

  private void startPayment(Object call_arguments) {
    try {
      String access_key = "";

      String pay_mode = "";
      Gson gson = new Gson();
      // The arguments go through Gson to JSON text so JSONObject can read them, e.g.
      // {"access_key":"k","pay_mode":"m"}; getString throws if either key is missing, which leads
      // to the catch block.
      JSONObject json_data = new JSONObject(gson.toJson(call_arguments));
      access_key = json_data.getString("access_key");
      pay_mode = json_data.getString("pay_mode");
      Intent pay_assist_intent = new Intent(getBaseContext(), PWECouponsActivity.class);
      pay_assist_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      pay_assist_intent.putExtra("access_key", access_key);
      pay_assist_intent.putExtra("pay_mode", pay_mode);
      // Request code 100 must match the check in onActivityResult, or the reply is never sent.
      startActivityForResult(pay_assist_intent, 100);
    } catch (Exception e) {
      // Reading the call arguments or starting the payment screen failed
      start_payment = true;

      Map<String, Object> map_resp = new HashMap<>();
      Map<String, Object> map_payment_resp = new HashMap<>();
      // e.getMessage() can be null, which gives "exception occured:null".
      String msg = "exception occured:" + e.getMessage();

      map_payment_resp.put("error", "Exception");
      map_payment_resp.put("error_msg", msg);

      map_resp.put("result", "payment_failed");
      map_resp.put("payment_response", map_payment_resp);

      // Replies with
      // {"result":"payment_failed","payment_response":{"error":"Exception","error_msg":msg}}.
      channel_result.success(map_resp);
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    start_payment = true;

    // Registered after super.onCreate so that getFlutterEngine returns the engine set up there.
    new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), EASEBUZZ_CHANNEL)
        .setMethodCallHandler(new MethodChannel.MethodCallHandler() {
          @Override
          public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
            if (call.method.equals("payWithEasebuzz") && start_payment) {
              // The payment call's Result is kept so startPayment's failure path and
              // onActivityResult can answer it later.
              MainActivity.this.channel_result = result;
              start_payment = false;
              startPayment(call.arguments);
            }
          }
        });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Only replies for request code 100 are answered; a null intent gets an "Empty error" reply.
    if (requestCode == 100) {

      // The gate reopens before any reply, so a new payment can start at once.
      start_payment = true;

      JSONObject json_result = new JSONObject();
      String result = null;
      String payment_response = null;
      Map<String, Object> map_resp = new HashMap<>();
      if (data != null) {

        result = data.getStringExtra("result");
        payment_response = data.getStringExtra("payment_response");

        try {
          // payment_response must be JSON object text; null or invalid text throws here, and the
          // catch sends the raw strings instead.
          JSONObject json_resp_payment = new JSONObject(payment_response);
          json_result.put("result", result);
          json_result.put("payment_response", json_resp_payment);
          channel_result.success(JsonConverter.convertToMap(json_result));

        } catch (Exception e) {

          Map<String, Object> map_error = new HashMap<>();
          // On a parse failure, "error" carries the result string and "error_msg" the unparsed
          // response text.
          map_error.put("error", result);
          map_error.put("error_msg", payment_response);

          map_resp.put("result", result);
          map_resp.put("payment_response", map_error);
          channel_result.success(map_resp);

        }
      } else {
        // When data is returned as null

        Map<String, Object> map_resp_payment = new HashMap<>();
        Map<String, Object> map_error = new HashMap<>();
        map_error.put("error", "Empty error");
        map_error.put("error_msg", "Empty payment response");

        map_resp_payment.put("result", "payment_failed");
        map_resp_payment.put("payment_response", map_error);
        channel_result.success(map_resp_payment);

      }

    }

    // Runs for every request code, so results other than 100 still reach the base activity.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // The secure marking is applied again on every resume.
    setSecureSurfaceView();
  }

  /**
   * Descends from the content view through the first child at three levels, each of which must be
   * a ViewGroup with a child. It returns false at the first mismatch, or true once the innermost
   * SurfaceView and the window are both secured.
   */
  private final boolean setSecureSurfaceView() {

    // The activity's content view
    ViewGroup platformHostView = findViewById(android.R.id.content);
    if (!isNonEmptyContainer(platformHostView)) {
      return false;
    }

    // First child of the content view
    View flutterRenderer = platformHostView.getChildAt(0);
    if (!isNonEmptyContainer(flutterRenderer)) {
      return false;
    }

    // First child one level further down
    View flutterView = ((ViewGroup) flutterRenderer).getChildAt(0);
    if (!isNonEmptyContainer(flutterView)) {
      return false;
    }

    // Mark the innermost SurfaceView as secure
    View flutterSurfaceView = ((ViewGroup) flutterView).getChildAt(0);
    if (!(flutterSurfaceView instanceof SurfaceView)) {
      return false;
    }
    ((SurfaceView) flutterSurfaceView).setSecure(true);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);

    return true;
  }

  private final boolean isNonEmptyContainer(View view) {
    // True only for a ViewGroup with at least one child; null fails instanceof and gives false.
    return view instanceof ViewGroup && ((ViewGroup) view).getChildCount() >= 1;
  }
}

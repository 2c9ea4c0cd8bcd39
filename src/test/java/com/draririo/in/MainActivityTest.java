/*
 * Checks MainActivity's channel handlers under Robolectric by sending method calls through the
 * engine's messenger and recording each reply in the order it arrives. Each test launches a fresh
 * activity, so reply indices start at 0. The payment tests read the intent the activity started
 * for a result. They then either build the payment screen from it and relay that screen's result,
 * or inject a result built by hand, and assert on the map the activity sends back.
 */
package com.draririo.in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.SurfaceControl;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.easebuzz.payment.kit.PWECouponsActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Both keys are set because the tests expect no payment screen to start without pay_mode.
   */
  private static final Map<String, String> PAYMENT = Map.of("access_key", "K1", "pay_mode", "test");
  /**
   * JUnit creates a new test instance for each test, so this list starts empty every time.
   */
  private final List<Object> replies = new ArrayList<>();
  private MainActivity activity;

  @Before
  public void launch() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  private void call(String channel, String method, Object arguments) {
    activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
        .send(channel, new MethodCall(method, arguments), replies::add);
  }

  /**
   * Fails with ClassCastException if the reply at that index is not a map, such as the bare
   * device-id string.
   */
  private Object reply(int index, String key) {
    return ((Map<?, ?>) replies.get(index)).get(key);
  }

  private Map<?, ?> paymentResponse(int index) {
    return (Map<?, ?>) reply(index, "payment_response");
  }

  @Test
  public void launchKeepsWindowAndFlutterSurfaceSecure() {
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    ViewGroup content = activity.findViewById(android.R.id.content);
    // Descends three first-child levels below the content view to reach the surface view, so this
    // path depends on that exact view nesting.
    Object surface = ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(0);
    int surfaceFlags = ReflectionHelpers.getField(surface, "mSurfaceFlags");
    assertTrue((surfaceFlags & SurfaceControl.SECURE) != 0);
  }

  @Test
  public void deviceIdAnswersAndroidId() {
    // The id is set after launch, so a passing reply shows the handler reads it when called.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
    call("iddevice", "deviceid", null);
    assertEquals(List.of("dev-7"), replies);
  }

  @Test
  public void payWithEasebuzzRunsThePaymentScreenAndAnswersItsReply() {
    call("easebuzz", "payWithEasebuzz", PAYMENT);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(100, started.requestCode);
    assertEquals("K1", started.intent.getStringExtra("access_key"));
    assertEquals("test", started.intent.getStringExtra("pay_mode"));

    // Creating the screen runs its onCreate, which sets RESULT_CANCELED with result payment_failed
    // and a JSON response echoing pay_mode, then finishes.
    Activity screen = Robolectric.buildActivity(PWECouponsActivity.class, started.intent).create().get();
    shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());
    assertEquals("payment_failed", reply(0, "result"));
    assertEquals("test", paymentResponse(0).get("pay_mode"));
  }

  @Test
  public void paymentReplyReachesDartAsMapsAndListsOrRawStrings() {
    call("easebuzz", "payWithEasebuzz", PAYMENT);
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The JSON string is expected to reach Dart as nested values: txn becomes {id=7} and items
    // becomes [1, {a=null}]. Arrays.asList and singletonMap are used because List.of and Map.of
    // reject null.
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "paid")
        .putExtra("payment_response", "{\"txn\":{\"id\":7},\"items\":[1,{\"a\":null}]}"));
    assertEquals("paid", reply(0, "result"));
    assertEquals(Map.of("id", 7), paymentResponse(0).get("txn"));
    assertEquals(Arrays.asList(1, Collections.singletonMap("a", null)), paymentResponse(0).get("items"));

    call("easebuzz", "payWithEasebuzz", PAYMENT);
    started = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Text that is not JSON is expected back as a map with error set to the result extra and
    // error_msg set to the raw string.
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("result", "r")
        .putExtra("payment_response", "not json"));
    assertEquals(Map.of("error", "r", "error_msg", "not json"), paymentResponse(1));
  }

  @Test
  public void payWithEasebuzzWithoutPayModeOrWhileOneIsOpenStartsNoScreenAndACancelIsAnswered() {
    call("easebuzz", "payWithEasebuzz", Map.of("access_key", "K1"));
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals("payment_failed", reply(0, "result"));
    assertEquals("Exception", paymentResponse(0).get("error"));

    call("easebuzz", "payWithEasebuzz", PAYMENT);
    // After two back-to-back calls only one intent is queued, so a call made while a screen is
    // open is expected to start nothing.
    call("easebuzz", "payWithEasebuzz", PAYMENT);
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    // A canceled result with no data intent is expected to produce the Empty error reply.
    shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
    assertEquals("Empty error", paymentResponse(1).get("error"));
  }
}

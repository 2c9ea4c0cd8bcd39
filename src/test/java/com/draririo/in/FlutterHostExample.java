/*
 * Runs MainActivity under Robolectric as a runnable example and prints replies instead of
 * asserting on them. It launches the activity, asks the device-id channel for an id, then calls
 * the payment channel with whichever arguments were supplied. If that call started a screen for a
 * result, the screen is built from the started intent, and its result code and intent are handed
 * back to the activity. Any reply that the activity's result handling sends is then printed.
 */
package com.draririo.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.easebuzz.payment.kit.PWECouponsActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start (see README): plays Android's and Dart's parts around MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FlutterHostExample {
  @Test
  public void run() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
    // Each input is read from a JVM system property, for example -Dandroid_id=abc, so the example
    // also runs with none set.
    String androidId = System.getProperty("android_id");
    if (androidId != null) {
      Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }
    BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    dart.send("iddevice", new MethodCall("deviceid", null), reply -> System.out.println("deviceid -> " + reply));

    Map<String, String> arguments = new HashMap<>();
    for (String name : new String[] {"access_key", "pay_mode"}) {
      // Unset properties are left out rather than put as null, so the handler sees an absent key.
      if (System.getProperty(name) != null) {
        arguments.put(name, System.getProperty(name));
      }
    }
    dart.send("easebuzz", new MethodCall("payWithEasebuzz", arguments),
        reply -> System.out.println("payWithEasebuzz -> " + reply));

    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // started is null when the payment call opened no screen, such as when pay_mode is absent, so
    // there is no result to deliver.
    if (started != null) {
      Activity screen = Robolectric.buildActivity(PWECouponsActivity.class, started.intent).create().get();
      shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(),
          shadowOf(screen).getResultIntent());
    }
  }
}

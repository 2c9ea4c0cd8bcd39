// Stand-in for Flutter's engine, which can't be had here: it routes a call from the Dart side to
// the handler registered for its channel name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    handlers.put(channel, handler);
  }

  /** What Flutter's engine does when Dart calls a method on a channel. */
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    // An unregistered channel throws NullPointerException here, unlike Flutter.
    handlers.get(channel).onMethodCall(call, result);
  }
}

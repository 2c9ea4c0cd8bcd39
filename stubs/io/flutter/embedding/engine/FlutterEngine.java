// Stand-in for Flutter's engine, which can't be had here: it holds the one messenger that the
// Dart side calls channels through.
package io.flutter.embedding.engine;

import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final BinaryMessenger binaryMessenger = new BinaryMessenger();

  public DartExecutor getDartExecutor() {
    // A new executor per call here, unlike Flutter's single one.
    return new DartExecutor();
  }

  public class DartExecutor {
    public BinaryMessenger getBinaryMessenger() {
      return binaryMessenger;
    }
  }
}

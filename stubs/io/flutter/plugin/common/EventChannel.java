// Stand-in for Flutter's engine, which can't be had here: only a field's type.
package io.flutter.plugin.common;

public class EventChannel {}

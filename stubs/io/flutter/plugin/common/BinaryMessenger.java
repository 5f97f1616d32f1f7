// Stand-in for the Flutter engine's BinaryMessenger: no Dart VM runs here. It keeps each channel's
// handlers by name so that the Dart side (the start, tests) can call the app, and records what the
// app sends toward Dart.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    /** Calls the app made toward Dart, each as "channel method arguments", in order. */
    public final List<String> sentToDart = new ArrayList<>();

    /** Calls a channel's method as Dart would; a channel without a handler is not implemented. */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Starts listening on an event channel as Dart would; false when it has no stream handler. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.onListen(arguments, sink);
        return true;
    }

    /** Stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) handler.onCancel(arguments);
    }

    synchronized void send(String channel, String method, Object arguments) {
        sentToDart.add(channel + " " + method + " " + arguments);
    }
}

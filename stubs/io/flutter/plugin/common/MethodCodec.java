// Stand-in for Flutter's MethodCodec type: the stand-in messenger passes values without encoding them.
package io.flutter.plugin.common;

public interface MethodCodec {
}

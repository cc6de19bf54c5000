// Stand-in for Flutter's method channels.
package io.flutter.plugin.common

/**
 * A map here; Flutter's is an interface.
 */
class BinaryMessenger: HashMap<String, (MethodCall, Any?) -> Unit>()

class MethodCall(val method: String, val arguments: Map<String, Any>) {
    fun <T> argument(key: String) = arguments[key] as T?
}

class MethodChannel(val messenger: BinaryMessenger, val name: String) {
    fun setMethodCallHandler(handler: (MethodCall, Any?) -> Unit) = messenger.put(name, handler)
}

/*
 * Native code calls this to run RemoteObserver.changed, passing the handle, the serialized paths
 * and a status for errors.
 */
package app.ralrarix.core

import com.sun.jna.Callback
import com.sun.jna.Pointer

internal interface UniffiCallbackInterfaceRemoteObserverMethod0 : Callback {
    fun callback(`uniffiHandle`: Long, `directories`: RustBuffer.ByValue, `uniffiOutReturn`: Pointer, uniffiCallStatus: UniffiRustCallStatus,)
}

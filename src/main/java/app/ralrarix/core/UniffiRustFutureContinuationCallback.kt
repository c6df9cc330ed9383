/*
 * JNA callback the native side invokes with callbackData and a poll result.
 */
package app.ralrarix.core

import com.sun.jna.Callback

internal interface UniffiRustFutureContinuationCallback : Callback {
    fun callback(
        `data`: Long,
        `pollResult`: Byte,
    )
}

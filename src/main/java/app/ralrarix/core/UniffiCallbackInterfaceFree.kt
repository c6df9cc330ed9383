/*
 * Native code calls this to release a Kotlin object it held by handle.
 */
package app.ralrarix.core

import com.sun.jna.Callback

internal interface UniffiCallbackInterfaceFree : Callback {
    fun callback(`handle`: Long,)
}

/*
 * Implements the observer vtable on the Kotlin side and passes it to the native library. Each
 * callback finds its Kotlin object by handle in FfiConverterTypeRemoteObserver.handleMap, and
 * uniffiFree drops that entry.
 */
package app.ralrarix.core

import com.sun.jna.Pointer

// The ForeignCallback that is passed to Rust.
internal object uniffiCallbackInterfaceRemoteObserver {
    internal object `changed` : UniffiCallbackInterfaceRemoteObserverMethod0 {
        override fun callback(
            `uniffiHandle`: Long,
            `directories`: RustBuffer.ByValue,
            `uniffiOutReturn`: Pointer,
            uniffiCallStatus: UniffiRustCallStatus,
        ) {
            // The lookup sits outside the try, so an unknown handle is not reported through
            // uniffiCallStatus.
            val uniffiObj = FfiConverterTypeRemoteObserver.handleMap.get(uniffiHandle)
            val makeCall = {
                uniffiObj.`changed`(
                    FfiConverterSequenceString.lift(`directories`),
                )
            }
            val writeReturn = { _: Unit -> Unit }
            try {
                writeReturn(makeCall())
            } catch (e: Exception) {
                uniffiCallStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
                uniffiCallStatus.error_buf = FfiConverterString.lower(e.toString())
            }
        }
    }

    internal object uniffiFree: UniffiCallbackInterfaceFree {
        override fun callback(handle: Long) {
            FfiConverterTypeRemoteObserver.handleMap.remove(handle)
        }
    }

    internal var vtable =
        UniffiVTableCallbackInterfaceRemoteObserver.UniffiByValue(
            `changed`,
            uniffiFree,
        )

    // Registers the foreign callback with the Rust side.
    internal fun register(lib: UniffiLib) {
        lib.uniffi_fdrive_android_fn_init_callback_vtable_remoteobserver(vtable)
    }
}

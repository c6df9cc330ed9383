/*
 * Declares through JNA every native entry point the Kotlin side calls, and loads the library on
 * first use of INSTANCE. Adapter methods take the adapter Pointer first. Strings and other complex
 * values cross as RustBuffer.ByValue. Synchronous calls end with a UniffiRustCallStatus that the
 * native side fills with one of the three codes below. Async calls are driven by a Long future
 * handle through one poll, cancel, free and complete set per return type.
 */
package app.ralrarix.core

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * Codes written into UniffiRustCallStatus.code. 0 means the call returned normally and its return
 * value can be used.
 */
internal const val UNIFFI_CALL_SUCCESS: Byte = 0.toByte()

/**
 * An expected error: error_buf holds the payload that a UniffiRustCallStatusErrorHandler's lift
 * turns into its error type.
 */
internal const val UNIFFI_CALL_ERROR: Byte = 1.toByte()

/**
 * An unexpected failure, detected by isPanic. The observer callback also uses this code for Kotlin
 * exceptions, with the exception text placed in error_buf.
 */
internal const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2.toByte()

@Suppress("BlockingMethodInNonBlockingContext")
internal interface UniffiLib : Library {
    companion object {
        /**
         * The default Kotlin lazy is synchronized, so concurrent first callers share one load. If
         * a load or a check throws, that caller gets the exception and the next access runs the
         * initializer again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            // Both loads below pass this same name through findLibraryName, so the library that is
            // checked and the library that is used resolve from one name.
            val componentName = "fdrive_android"
            // Verify the native library against the bindings before loading the real interface
            findLibraryName(componentName)
                .let { Native.load<IntegrityCheckingUniffiLib>(it, IntegrityCheckingUniffiLib::class.java) }
                .also { lib: IntegrityCheckingUniffiLib ->
                    uniffiCheckContractApiVersion(lib)
                    uniffiCheckApiChecksums(lib)
                }
            // The second load binds the full interface. The observer vtable is registered on it
            // inside the initializer, so it is in place before INSTANCE is returned to anyone.
            findLibraryName(componentName)
                .let { Native.load<UniffiLib>(it, UniffiLib::class.java) }
                .also { lib: UniffiLib ->
                    uniffiCallbackInterfaceRemoteObserver.register(lib)
                }
        }

        /**
         * Built by UniffiCleaner.create on first access and then shared by every user of CLEANER.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    // Buffer management on the native side; a buffer obtained from these functions is released
    // with rustbuffer_free.
    fun ffi_fdrive_android_rustbuffer_alloc(`size`: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun ffi_fdrive_android_rustbuffer_from_bytes(bytes: ForeignBytes.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun ffi_fdrive_android_rustbuffer_free(buf: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus)

    // After reserve, keep using the returned RustBuffer rather than buf.
    fun ffi_fdrive_android_rustbuffer_reserve(buf: RustBuffer.ByValue, additional: Long, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    // clone returns a second Pointer to the same adapter. Each Pointer, whether it comes from the
    // constructor or from clone, is released once through free_adapter.
    fun uniffi_fdrive_android_fn_clone_adapter(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Pointer

    fun uniffi_fdrive_android_fn_free_adapter(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit

    // The three strings arrive lowered into RustBuffers. If the status code is not success, the
    // returned Pointer is not to be used.
    fun uniffi_fdrive_android_fn_constructor_adapter_new(`dataDir`: RustBuffer.ByValue, `url`: RustBuffer.ByValue, `token`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Pointer

    // Methods that return RustBuffer.ByValue hand back a buffer that the caller lifts into a
    // Kotlin value. Methods that return Unit report only through uniffi_out_err.
    fun uniffi_fdrive_android_fn_method_adapter_create(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun uniffi_fdrive_android_fn_method_adapter_delete(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_flush(`ptr`: Pointer, `timeoutMs`: Long, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_logout(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_ls(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun uniffi_fdrive_android_fn_method_adapter_mkdir(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_open(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    // observer is a Long handle, not a pointer. The native side passes it back as uniffiHandle to
    // the vtable callbacks, which look it up in FfiConverterTypeRemoteObserver.handleMap.
    fun uniffi_fdrive_android_fn_method_adapter_start_watch(`ptr`: Pointer, `observer`: Long, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_stat(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun uniffi_fdrive_android_fn_method_adapter_thumbnail(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    fun uniffi_fdrive_android_fn_method_adapter_rename(`ptr`: Pointer, `from`: RustBuffer.ByValue, `to`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit

    fun uniffi_fdrive_android_fn_method_adapter_saved(`ptr`: Pointer, `path`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): Unit

    // Takes no status argument. It is called from INSTANCE's initializer, so it runs before any
    // start_watch call can be made.
    fun uniffi_fdrive_android_fn_init_callback_vtable_remoteobserver(`vtable`: UniffiVTableCallbackInterfaceRemoteObserver): Unit

    // A top-level function, so it needs no adapter Pointer.
    fun uniffi_fdrive_android_fn_func_login_url(`base`: RustBuffer.ByValue, uniffi_out_err: UniffiRustCallStatus): RustBuffer.ByValue

    // Async protocol for each type: poll with a continuation callback and callbackData, which
    // returns as that callback's data argument. Once the future is ready, complete takes the
    // result and fills the status, free releases the handle, and cancel stops the future early.
    fun ffi_fdrive_android_rust_future_poll_u8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_u8(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_u8(`handle`: Long,): Unit

    // Unsigned values use the signed JVM type of the same width, so a u8 of 255 arrives as Byte -1
    // and needs toUByte() to read as 255.
    fun ffi_fdrive_android_rust_future_complete_u8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Byte

    fun ffi_fdrive_android_rust_future_poll_i8(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_i8(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_i8(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_i8(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Byte

    fun ffi_fdrive_android_rust_future_poll_u16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_u16(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_u16(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_u16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Short

    fun ffi_fdrive_android_rust_future_poll_i16(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_i16(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_i16(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_i16(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Short

    fun ffi_fdrive_android_rust_future_poll_u32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_u32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_u32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_u32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Int

    fun ffi_fdrive_android_rust_future_poll_i32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_i32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_i32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_i32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Int

    fun ffi_fdrive_android_rust_future_poll_u64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_u64(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_u64(`handle`: Long,): Unit

    // u64 values above Long.MAX_VALUE come back negative; for example, 2^64-1 reads as -1.
    fun ffi_fdrive_android_rust_future_complete_u64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Long

    fun ffi_fdrive_android_rust_future_poll_i64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_i64(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_i64(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_i64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Long

    fun ffi_fdrive_android_rust_future_poll_f32(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_f32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_f32(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_f32(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Float

    fun ffi_fdrive_android_rust_future_poll_f64(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_f64(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_f64(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_f64(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Double

    fun ffi_fdrive_android_rust_future_poll_pointer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_pointer(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_pointer(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_pointer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Pointer

    fun ffi_fdrive_android_rust_future_poll_rust_buffer(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_rust_buffer(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_rust_buffer(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_complete_rust_buffer(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): RustBuffer.ByValue

    fun ffi_fdrive_android_rust_future_poll_void(`handle`: Long, `callback`: UniffiRustFutureContinuationCallback, `callbackData`: Long,): Unit

    fun ffi_fdrive_android_rust_future_cancel_void(`handle`: Long,): Unit

    fun ffi_fdrive_android_rust_future_free_void(`handle`: Long,): Unit

    // Void futures still call complete, so the status shows whether the call succeeded.
    fun ffi_fdrive_android_rust_future_complete_void(`handle`: Long, uniffi_out_err: UniffiRustCallStatus,): Unit
}

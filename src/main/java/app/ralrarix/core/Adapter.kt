/*
 * Wraps a native adapter object behind a JNA Pointer and exposes its file operations (create,
 * delete, ls, stat, thumbnail and more) as Kotlin methods. Every method runs inside
 * callWithPointer, which raises a shared call counter, hands the native function a cloned handle
 * with a fresh status object, checks that status and lowers the count again. destroy and close
 * drop the creation reference, and whichever decrement reaches zero triggers the registered clean
 * action, which frees the native object. Arguments and results cross the boundary through the
 * FfiConverter lower and lift helpers.
 */
package app.ralrarix.core

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Instances can be shared across threads through atomics: wasDestroyed guards destroy, and
 * callCounter tracks the creation reference plus each call in flight.
 */
open class Adapter : Disposable, AutoCloseable, AdapterInterface
{

    // Wraps a pointer obtained elsewhere, such as from the native constructor below, and registers
    // the action that frees it with UniffiLib.CLEANER.
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    constructor(noPointer: NoPointer) {
        this.pointer = null
        // pointer was just set to null, so the clean action does nothing when run, and any method
        // call fails in uniffiClonePointer on the !! check.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    constructor(dataDir: kotlin.String, url: kotlin.String, token: kotlin.String) :
        this(
            run {
                // The native call reports its errors through the status, which is checked right after.
                val status = UniffiRustCallStatus()
                // The three strings are lowered to native form; if the status check that follows
                // throws, the primary constructor is never reached and no clean action is
                // registered.
                val pointer = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_constructor_adapter_new(
                    FfiConverterString.lower(dataDir),
                    FfiConverterString.lower(url),
                    FfiConverterString.lower(token),
                    status,
                )
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                pointer
            }
        )
    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable
    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the reference held until destroy. Example: one call raises it to 2 and back
    // to 1, and destroy then takes it to 0 and cleans. If destroy runs mid-call, it goes from 2 to
    // 1, and the call's own decrement to 0 does the cleaning.
    private val callCounter: AtomicLong = AtomicLong(1)
    override fun destroy() {
        // Only allow a single call to this method.
        // TODO: maybe we should log a warning if called more than once?
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reached only when no call is in flight; otherwise the finally block in
                // callWithPointer performs the clean.
                cleanable.clean()
            }
        }
    }

    // Lets the object be used with use { }; repeat calls do nothing more, because destroy acts
    // only once.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Counts the call for the length of block, so a concurrent destroy cannot bring the counter to
    // zero and free the native object mid-call. Results are lifted by the callers after this
    // returns.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // Zero means the final decrement has already run clean, so the pointer may be freed
            // and must not be used.
            if (c == 0L) {
                throw IllegalStateException("${this::class.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this::class.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The block receives the handle returned by the native clone function, not the stored
            // pointer itself; an object built with NoPointer throws here.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // Use a static inner class instead of a closure so as not to accidentally
    // capture `this` as part of the cleanable's action.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        override fun run() {
            // A null pointer, from the NoPointer constructor, has nothing to free.
            pointer?.let { ptr ->
                val status = UniffiRustCallStatus()
                UniffiLib.INSTANCE.uniffi_fdrive_android_fn_free_adapter(ptr, status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            }
        }
    }

    // Asks the native side for a clone of the stored pointer and checks the status with the null
    // error handler rather than FsException.ErrorHandler.
    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_clone_adapter(pointer!!, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return result
    }

    // Same pattern as the other methods: lower the path, call with a new status, check it against
    // FsException.ErrorHandler, then lift the returned value into a String outside
    // callWithPointer, after the call count has dropped.
    @Throws(FsException::class)
    override fun `create`(`path`: kotlin.String): kotlin.String =
        FfiConverterString.lift(
            callWithPointer {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_create(it, FfiConverterString.lower(`path`), status)
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                result
            }
        )

    @Throws(FsException::class)
    override fun `delete`(`path`: kotlin.String) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_delete(it, FfiConverterString.lower(`path`), status)
            uniffiCheckCallStatus(FsException.ErrorHandler, status)
        }

    // flush, logout, saved and startWatch check their status with the null error handler and carry
    // no @Throws, unlike the path methods that report FsException.
    override fun `flush`(`timeoutMs`: kotlin.ULong) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_flush(it, FfiConverterULong.lower(`timeoutMs`), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    override fun `logout`() =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_logout(it, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    @Throws(FsException::class)
    override fun `ls`(`path`: kotlin.String): List<Entry> =
        FfiConverterSequenceTypeEntry.lift(
            callWithPointer {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_ls(it, FfiConverterString.lower(`path`), status)
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                result
            }
        )

    @Throws(FsException::class)
    override fun `mkdir`(`path`: kotlin.String) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_mkdir(it, FfiConverterString.lower(`path`), status)
            uniffiCheckCallStatus(FsException.ErrorHandler, status)
        }

    @Throws(FsException::class)
    override fun `open`(`path`: kotlin.String): kotlin.String =
        FfiConverterString.lift(
            callWithPointer {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_open(it, FfiConverterString.lower(`path`), status)
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                result
            }
        )

    @Throws(FsException::class)
    override fun `rename`(`from`: kotlin.String, `to`: kotlin.String) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_rename(it, FfiConverterString.lower(`from`), FfiConverterString.lower(`to`), status)
            uniffiCheckCallStatus(FsException.ErrorHandler, status)
        }

    override fun `saved`(`path`: kotlin.String) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_saved(it, FfiConverterString.lower(`path`), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    // The observer is lowered through FfiConverterTypeRemoteObserver before it is passed to the
    // native watch function.
    override fun `startWatch`(`observer`: RemoteObserver) =
        callWithPointer {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_start_watch(it, FfiConverterTypeRemoteObserver.lower(`observer`), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }

    @Throws(FsException::class)
    override fun `stat`(`path`: kotlin.String): Entry =
        FfiConverterTypeEntry.lift(
            callWithPointer {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_stat(it, FfiConverterString.lower(`path`), status)
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                result
            }
        )

    // The native result is lifted into a ByteArray, just as ls and stat lift theirs into Entry
    // values.
    @Throws(FsException::class)
    override fun `thumbnail`(`path`: kotlin.String): kotlin.ByteArray =
        FfiConverterByteArray.lift(
            callWithPointer {
                val status = UniffiRustCallStatus()
                val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_method_adapter_thumbnail(it, FfiConverterString.lower(`path`), status)
                uniffiCheckCallStatus(FsException.ErrorHandler, status)
                result
            }
        )

    companion object
}

/*
 * Wraps a byte buffer owned by native code; allocating and freeing it are native calls whose
 * status is checked like any other.
 */
package app.ralrarix.core

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteOrder

/**
 * A byte buffer owned by the native side. capacity and len are unsigned there, held here as Long.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue

    companion object {
        /**
         * Used by FfiConverterString.lower to get a buffer that the bytes are then copied into.
         */
        internal fun alloc(size: ULong): RustBuffer.ByValue {
            val status = UniffiRustCallStatus()
            val result = UniffiLib.INSTANCE.ffi_fdrive_android_rustbuffer_alloc(size.toLong(), status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            return result
        }

        /**
         * The converters call this from finally blocks, so memory they lifted is released even
         * when reading fails.
         */
        internal fun free(buf: RustBuffer.ByValue) {
            val status = UniffiRustCallStatus()
            UniffiLib.INSTANCE.ffi_fdrive_android_rustbuffer_free(buf, status)
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        }
    }

    /**
     * Returns null when data is null; otherwise a direct view over len bytes of native memory, set
     * to big-endian to match the native layout.
     */
    fun asByteBuffer() =
        this.data?.getByteBuffer(0, this.len)?.also {
            it.order(ByteOrder.BIG_ENDIAN)
        }
}

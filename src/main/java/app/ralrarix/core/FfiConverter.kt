/*
 * Sets the common contract by which each converter turns native values into Kotlin ones, with one
 * shared path for values that fill a whole buffer.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

/**
 * Moves a Kotlin type across the native boundary: lift takes it from its FFI form, read from
 * inside a buffer.
 */
interface FfiConverter<KotlinType, FfiType> {
    fun lift(value: FfiType): KotlinType

    fun read(buf: ByteBuffer): KotlinType

    // Reads one value that fills the whole buffer, then frees the buffer.
    fun liftFromRustBuffer(rbuf: RustBuffer.ByValue): KotlinType {
        val byteBuf = rbuf.asByteBuffer()!!
        try {
            val item = read(byteBuf)
            // A leftover byte means the reader and the native writer disagree on the layout, so it
            // fails rather than return a half-read value.
            if (byteBuf.hasRemaining()) {
                throw RuntimeException("junk remaining in buffer after lifting, something is very wrong!!")
            }
            return item
        } finally {
            // Runs even when read throws, so the native memory is released on every path.
            RustBuffer.free(rbuf)
        }
    }
}

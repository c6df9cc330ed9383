/*
 * Converts strings both ways: lifting from an owned buffer and freeing it, reading from inside
 * another buffer, and lowering into a newly allocated one.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

/**
 * A top-level String crosses as a RustBuffer of raw UTF-8, its length being the buffer's len.
 * Inside a buffer it is an i32 length and the bytes.
 */
object FfiConverterString : FfiConverter<String, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue): String {
        try {
            // An empty buffer gives an empty array and so an empty string.
            val byteArr = ByteArray(value.len.toInt())
            value.asByteBuffer()!!.get(byteArr)
            return byteArr.toString(Charsets.UTF_8)
        } finally {
            RustBuffer.free(value)
        }
    }

    override fun read(buf: ByteBuffer): String {
        val byteArr = ByteArray(buf.getInt())
        buf.get(byteArr)
        return byteArr.toString(Charsets.UTF_8)
    }

    fun lower(value: String): RustBuffer.ByValue {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // The buffer is sized by UTF-8 bytes, not characters, so "é" needs two.
        val rbuf = RustBuffer.alloc(bytes.size.toULong())
        rbuf.asByteBuffer()!!.put(bytes)
        return rbuf
    }
}

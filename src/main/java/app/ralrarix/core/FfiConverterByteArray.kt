/*
 * Reads a byte array laid out as an i32 length followed by that many bytes.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterByteArray : FfiConverterRustBuffer<ByteArray> {
    override fun read(buf: ByteBuffer): ByteArray {
        val byteArr = ByteArray(buf.getInt())
        buf.get(byteArr)
        return byteArr
    }
}

/*
 * Reads a list of entries as an i32 count followed by that many entries, in order.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterSequenceTypeEntry : FfiConverterRustBuffer<List<Entry>> {
    override fun read(buf: ByteBuffer): List<Entry> {
        val len = buf.getInt()
        return List<Entry>(len) {
            FfiConverterTypeEntry.read(buf)
        }
    }
}

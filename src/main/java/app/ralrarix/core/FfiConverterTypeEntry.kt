/*
 * Reads an Entry field by field, in the order the native writer uses: name, isDir, size, then
 * modified.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterTypeEntry : FfiConverterRustBuffer<Entry> {
    override fun read(buf: ByteBuffer): Entry {
        return Entry(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterLong.read(buf),
        )
    }
}

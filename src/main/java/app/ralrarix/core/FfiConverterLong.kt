/*
 * Passes a Long through unchanged; inside a buffer it takes eight bytes.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterLong : FfiConverter<Long, Long> {
    override fun lift(value: Long): Long = value

    override fun read(buf: ByteBuffer): Long = buf.getLong()
}

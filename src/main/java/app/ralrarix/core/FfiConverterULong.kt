/*
 * Carries unsigned 64-bit values as a Long bit for bit, so ULong.MAX_VALUE crosses as -1.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterULong : FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong = value.toULong()

    override fun read(buf: ByteBuffer): ULong = lift(buf.getLong())

    fun lower(value: ULong): Long = value.toLong()
}

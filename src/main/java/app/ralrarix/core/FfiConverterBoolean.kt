/*
 * Turns a native byte into a Boolean, any nonzero value being true.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

object FfiConverterBoolean : FfiConverter<Boolean, Byte> {
    override fun lift(value: Byte): Boolean = value.toInt() != 0

    override fun read(buf: ByteBuffer): Boolean = lift(buf.get())
}

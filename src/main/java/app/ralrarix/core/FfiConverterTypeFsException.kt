/*
 * Rebuilds a native error as the matching FsException subclass, keeping its message.
 */
package app.ralrarix.core

import java.nio.ByteBuffer

// A flat error: its 1-based variant as i32, then its message.
object FfiConverterTypeFsException : FfiConverterRustBuffer<FsException> {
    override fun read(buf: ByteBuffer): FsException {
        // Tag 3 with message "bad token" gives FsException.Unauthorized("bad token"); tags start
        // at 1, so 0 or anything above 4 throws.
        return when (buf.getInt()) {
            1 -> FsException.NotFound(FfiConverterString.read(buf))
            2 -> FsException.AlreadyExists(FfiConverterString.read(buf))
            3 -> FsException.Unauthorized(FfiConverterString.read(buf))
            4 -> FsException.Io(FfiConverterString.read(buf))
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }
}

/*
 * Gives the drive's native errors a sealed Kotlin type, so callers can catch each kind apart.
 */
package app.ralrarix.core

sealed class FsException(message: String) : kotlin.Exception(message) {

    class NotFound(message: String) : FsException(message)

    class AlreadyExists(message: String) : FsException(message)

    class Unauthorized(message: String) : FsException(message)

    class Io(message: String) : FsException(message)

    /**
     * uniffiCheckCallStatus uses this to turn an error status buffer into the exception it throws.
     */
    internal companion object ErrorHandler : UniffiRustCallStatusErrorHandler<FsException> {
        override fun lift(error_buf: RustBuffer.ByValue): FsException = FfiConverterTypeFsException.lift(error_buf)
    }
}

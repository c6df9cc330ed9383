/*
 * Turns the status written by every native call into either a normal return or a thrown exception.
 */
package app.ralrarix.core

// Throws what the call reported through its status, if anything.
internal fun <E : Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    if (status.isSuccess()) {
        return
    } else if (status.isError()) {
        // Expected errors become the caller's own type, chosen by errorHandler, such as
        // FsException.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // The native side may send an empty buffer when it could not build the message.
        if (status.error_buf.len > 0) {
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Any other code is unknown to the bindings, so it is reported with its raw value.
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

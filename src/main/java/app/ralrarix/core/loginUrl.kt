/*
 * Asks the native library to build the sign-in address for a base URL, passing and returning the
 * strings in buffers.
 */
package app.ralrarix.core

// The address of the drive's sign-in page under base.
fun `loginUrl`(`base`: kotlin.String): kotlin.String {
    val status = UniffiRustCallStatus()
    val result = UniffiLib.INSTANCE.uniffi_fdrive_android_fn_func_login_url(FfiConverterString.lower(`base`), status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
    // lift also frees the returned buffer.
    return FfiConverterString.lift(result)
}

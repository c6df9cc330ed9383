/*
 * Refuses a native library built for a different binding contract, comparing the version it
 * reports with 29.
 */
package app.ralrarix.core

internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // The contract version these bindings were written for
    val bindings_contract_version = 29
    // The contract version the native library was built for
    val scaffolding_contract_version = lib.ffi_fdrive_android_uniffi_contract_version()
    // Any difference, higher or lower, throws, as no two contract versions are treated as
    // compatible.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

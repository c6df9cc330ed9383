/*
 * Compares each function's checksum, as reported by the loaded library, with the value fixed in
 * these bindings, and throws at the first mismatch. A mismatch means the library and the bindings
 * were built from different interface definitions, so calls could pass or read values in the wrong
 * layout. Any change to one signature therefore stops everything, not only that function.
 */
package app.ralrarix.core

// Each native function must carry the checksum of the API these bindings were written for.
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // The native checksum is an unsigned 16-bit value read into a Short, so values above 32767 are
    // compared in wrapped form: 41731.toShort() is 41731 - 65536 = -23805, which has the same bits
    // the library returns.
    if (lib.uniffi_fdrive_android_checksum_func_login_url() != 41731.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Values under 32768, such as 8112, need no wrapping and compare as written.
    if (lib.uniffi_fdrive_android_checksum_method_adapter_create() != 8112.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_delete() != 52409.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_flush() != 19244.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_logout() != 33086.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_ls() != 61527.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_mkdir() != 4470.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_open() != 27918.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_rename() != 45603.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_saved() != 12855.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_start_watch() != 38940.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_stat() != 57162.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_fdrive_android_checksum_method_adapter_thumbnail() != 23377.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Constructors are checked like methods, so a changed constructor signature throws here before
    // any Adapter is built.
    if (lib.uniffi_fdrive_android_checksum_constructor_adapter_new() != 15086.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This checksum guards the layout native code uses when it calls back into
    // RemoteObserver.changed through the vtable.
    if (lib.uniffi_fdrive_android_checksum_method_remoteobserver_changed() != 49231.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

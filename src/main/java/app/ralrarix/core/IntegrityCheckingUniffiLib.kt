/*
 * Maps, as a JNA library, one checksum getter for each exported function, method and constructor,
 * plus the contract version; each is looked up by its name in the loaded library.
 */
package app.ralrarix.core

import com.sun.jna.Library

/**
 * The native functions that tell which contract and API the library was built for, loaded before
 * UniffiLib to check the library against these bindings.
 */
internal interface IntegrityCheckingUniffiLib : Library {
    /**
     * Each getter returns a 16-bit value that uniffiCheckApiChecksums compares with a value fixed
     * in the bindings.
     */
    fun uniffi_fdrive_android_checksum_func_login_url(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_create(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_delete(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_flush(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_logout(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_ls(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_mkdir(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_open(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_rename(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_saved(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_start_watch(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_stat(): Short

    fun uniffi_fdrive_android_checksum_method_adapter_thumbnail(): Short

    /**
     * The constructor and the callback method have checksums of their own, so a changed signature
     * in either fails the check too.
     */
    fun uniffi_fdrive_android_checksum_constructor_adapter_new(): Short

    fun uniffi_fdrive_android_checksum_method_remoteobserver_changed(): Short

    /**
     * uniffiCheckContractApiVersion compares this with the contract version the bindings expect.
     */
    fun ffi_fdrive_android_uniffi_contract_version(): Int
}

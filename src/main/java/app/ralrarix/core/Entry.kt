/*
 * Holds one listing row from the native side, filled by FfiConverterTypeEntry in field order.
 */
package app.ralrarix.core

/**
 * One file or folder of the drive. modified is in milliseconds since the epoch.
 */
data class Entry (
    var `name`: kotlin.String,
    var `isDir`: kotlin.Boolean,
    var `size`: kotlin.ULong,
    var `modified`: kotlin.Long
) {
    companion object
}

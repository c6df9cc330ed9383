/*
 * Gives every type serialized into a buffer the same lift, which reads the whole buffer and then
 * frees it.
 */
package app.ralrarix.core

// For types that cross the boundary serialized in a RustBuffer.
interface FfiConverterRustBuffer<KotlinType> : FfiConverter<KotlinType, RustBuffer.ByValue> {
    override fun lift(value: RustBuffer.ByValue) = liftFromRustBuffer(value)
}

/*
 * Keeps each observer passed to native code alive in a shared map, giving native code its key
 * instead.
 */
package app.ralrarix.core

/**
 * A RemoteObserver crosses as a handle into handleMap. The native side hands the handle back to
 * the vtable's callbacks, and uniffiFree removes it.
 */
object FfiConverterTypeRemoteObserver {
    internal val handleMap = UniffiHandleMap<RemoteObserver>()

    fun lower(value: RemoteObserver): Long = handleMap.insert(value)
}

/*
 * Native-layout table of the two callbacks the Rust side uses to reach a Kotlin RemoteObserver:
 * changed for notifications and uniffiFree for releasing its handle. Field order must match the
 * native struct.
 */
package app.ralrarix.core

import com.sun.jna.Structure

@Structure.FieldOrder("changed", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceRemoteObserver(
    @JvmField internal var changed: UniffiCallbackInterfaceRemoteObserverMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null
) : Structure() {
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceRemoteObserver) {
        changed = other.changed
        uniffiFree = other.uniffiFree
    }

    class UniffiByValue(
        changed: UniffiCallbackInterfaceRemoteObserverMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null
    ) : UniffiVTableCallbackInterfaceRemoteObserver(changed, uniffiFree), Structure.ByValue
}

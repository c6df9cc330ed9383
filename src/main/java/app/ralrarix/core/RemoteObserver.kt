/*
 * Implemented in Kotlin and called back from native code on changes.
 */
package app.ralrarix.core

/**
 * Told of the drive's folders whose entries changed, by the paths of those folders.
 */
interface RemoteObserver {
    fun `changed`(`directories`: List<kotlin.String>)

    companion object
}

/*
 * Abstracts a cleaner, so native objects can be released when collected or on demand.
 */
package app.ralrarix.core

/**
 * Runs a clean-up task once its object is unreachable, or earlier through its Cleanable. Built on
 * JNA's cleaner, which works both on Android and on the JVM.
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object {
        fun create(): UniffiCleaner = object : UniffiCleaner {
            private val cleaner = com.sun.jna.internal.Cleaner.getCleaner()

            // The task must not hold a reference to value, or value never becomes unreachable and
            // the task runs only through clean.
            override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
                val cleanable = cleaner.register(value, cleanUpTask)
                // Wraps JNA's cleanable, so callers depend only on this interface.
                return object : UniffiCleaner.Cleanable {
                    override fun clean() = cleanable.clean()
                }
            }
        }
    }
}

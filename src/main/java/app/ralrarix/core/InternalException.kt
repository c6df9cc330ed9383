/*
 * Thrown when native code panics or returns an unknown call status.
 */
package app.ralrarix.core

class InternalException(message: String) : kotlin.Exception(message)

/*
 * Returns the component name unchanged as the library's name.
 */
package app.ralrarix.core

internal fun findLibraryName(componentName: String): String = componentName

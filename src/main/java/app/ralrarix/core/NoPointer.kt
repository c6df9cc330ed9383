package app.ralrarix.core

// Passed to a constructor to make an object with no native object behind it.
object NoPointer

/*
 * Declares the file operations that Adapter carries out in native code; paths go in as strings,
 * and results come back as strings, Entry values or bytes.
 */
package app.ralrarix.core

interface AdapterInterface {
    
    fun `create`(`path`: kotlin.String): kotlin.String
    
    fun `delete`(`path`: kotlin.String)
    
    /**
     * timeoutMs is an unsigned ULong, so a negative timeout cannot be passed.
     */
    fun `flush`(`timeoutMs`: kotlin.ULong)
    
    fun `logout`()
    
    fun `ls`(`path`: kotlin.String): List<Entry>
    
    fun `mkdir`(`path`: kotlin.String)
    
    fun `open`(`path`: kotlin.String): kotlin.String
    
    fun `rename`(`from`: kotlin.String, `to`: kotlin.String)
    
    fun `saved`(`path`: kotlin.String)
    
    fun `startWatch`(`observer`: RemoteObserver)
    
    fun `stat`(`path`: kotlin.String): Entry
    
    fun `thumbnail`(`path`: kotlin.String): kotlin.ByteArray
    
    companion object
}

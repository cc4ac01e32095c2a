/*
 * Gets the duplicate-instance check's I/O error, or the other instance's "pid folder" line.
 */
package utils

interface ServerCallback {
    fun onError(e: Exception)

    fun onFindSuspect(message: String)
}

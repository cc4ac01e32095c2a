package utils

import android.content.Context
import java.io.File

/**
 * Loads the native libraries of a downloaded folder. A library that needs another one of the
 * folder is retried after the others, until a pass loads nothing new.
 */
object SoLoadUtils {
    var loadedLibPath: String? = null
        private set

    fun loadNativeLibrary(context: Context, soDir: String): Boolean {
        var pending = File(soDir).listFiles { file -> file.name.endsWith(".so") }?.toList()
        if (pending.isNullOrEmpty()) {
            return false
        }
        while (pending!!.isNotEmpty()) {
            val failed = pending.filter { !load(it) }
            if (failed.size == pending.size) {
                return false
            }
            pending = failed
        }
        loadedLibPath = soDir
        return true
    }

    private fun load(file: File): Boolean = try {
        System.load(file.absolutePath)
        true
    } catch (e: UnsatisfiedLinkError) {
        false
    }
}

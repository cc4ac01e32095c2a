package utils

import android.content.Context
import android.os.Process

/**
 * Tells whether the app runs cloned: in a second user (the system's dual apps and dual spaces)
 * or inside another app's data folder (app cloners). getCheckName names the check that said so.
 */
class DualsCheckUtils {
    private var checkName: String? = null

    fun isExistDuals(context: Context): Boolean {
        val dataOwner = Regex("^/data/(?:data|user/\\d+)/([^/]+)/").find(context.filesDir.absolutePath)?.groupValues?.get(1)
        checkName = when {
            Process.myUid() / PER_USER_RANGE != 0 -> "uid"
            dataOwner != null && dataOwner != context.packageName -> "path"
            else -> null
        }
        return checkName != null
    }

    fun getCheckName(): String? = checkName

    private companion object {
        const val PER_USER_RANGE = 100000
    }
}

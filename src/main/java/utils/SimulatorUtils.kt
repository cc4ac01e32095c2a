package utils

import android.content.Context
import android.telephony.TelephonyManager
import java.io.File

/**
 * Looks for traces an emulator leaves on the device. initialize keeps the application context,
 * check runs the tests and caches the answer that isSimulator returns.
 */
object SimulatorUtils {
    private val emulatorFiles = arrayOf(
        "/dev/socket/qemud", "/dev/qemu_pipe", "/dev/goldfish_pipe", "/system/lib/libc_malloc_debug_qemu.so",
        "/sys/qemu_trace", "/system/bin/qemu-props", "/mnt/windows/BstSharedFolder", "/system/bin/nox-prop",
    )

    private var context: Context? = null
    private var simulator: Boolean? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }

    /** True when an emulator file exists or the network operator is the emulator's "Android". */
    fun check(context: Context): Boolean {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val result = emulatorFiles.any { File(it).exists() } || telephony?.networkOperatorName == "Android"
        simulator = result
        return result
    }

    fun isSimulator(): Boolean = simulator ?: context?.let { check(it) } ?: false
}

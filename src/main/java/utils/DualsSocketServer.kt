package utils

import android.content.Context
import android.os.Process
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * Finds a second running instance of the app on this device. The first instance listens on a
 * loopback port taken from the package name and tells each caller its pid and files folder; a
 * later instance finds the port taken, asks, and reports the answer once when the pid is not its own.
 */
class DualsSocketServer {
    fun startCheckServer(context: Context, callback: ServerCallback) {
        val port = 20000 + Math.floorMod(context.packageName.hashCode(), 20000)
        val me = "${Process.myPid()} ${context.filesDir.absolutePath}"
        val loopback = InetAddress.getLoopbackAddress()
        Thread {
            try {
                val server = try {
                    ServerSocket(port, 8, loopback)
                } catch (e: IOException) {
                    Socket(loopback, port).use { socket ->
                        socket.soTimeout = 3000
                        val other = socket.getInputStream().bufferedReader().readLine()
                        if (other != null && other.substringBefore(' ') != Process.myPid().toString()) {
                            callback.onFindSuspect(other)
                        }
                    }
                    return@Thread
                }
                while (true) {
                    server.accept().use { it.getOutputStream().write("$me\n".toByteArray()) }
                }
            } catch (e: IOException) {
                callback.onError(e)
            }
        }.apply { isDaemon = true }.start()
    }
}

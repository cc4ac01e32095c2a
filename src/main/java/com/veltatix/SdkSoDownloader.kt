/*
 * Makes the native streaming core library available to the SDK. It picks a device ABI, checks a
 * cached copy of the library against a fixed MD5 for that ABI, downloads the library again when
 * the check fails, and points NvsStreamingContext at the folder that holds it. Shared state lives
 * in the companion object: a base URL, a downloading flag and one listener list. Every terminal
 * outcome fans out to that list, then clears it. Hashing runs on the IO dispatcher, while listener
 * callbacks and native path setup run on the main dispatcher.
 */
package com.veltatix

import android.app.Application
import android.content.Context
import android.os.Build
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.http.HttpManager
import com.veltatix.base.utils.FileUtils
import com.veltatix.net.NvsServerClient
import com.veltatix.net.custom.SimpleDownListener
import com.veltatix.net.model.Progress
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SdkSoDownloader {
    companion object {
        /**
         * Prefix for the download URL; the ABI name and "/libNvStreamingSdkCore.so" are appended
         * to it, giving baseUrl + "arm64-v8a/libNvStreamingSdkCore.so".
         */
        var baseUrl = "https://static.cdn.example/sys/app/veltatix/3_14_2_17/"
        /**
         * Reset to false together with clearing listeners whenever a preparation ends in success,
         * error or removal.
         */
        private var downloading = false
        private val listeners = mutableListOf<SimpleDownListener>()

        /**
         * Build.SUPPORTED_ABIS lists the device's ABIs with the most preferred first.
         */
        fun getSupportedAbis(): Array<String> {
            return Build.SUPPORTED_ABIS
        }

        fun getPreferredAbi(): String {
            val abis = getSupportedAbis()
            // Position in the list is ignored: ["x86_64", "arm64-v8a"] yields "arm64-v8a", while
            // ["x86"] still yields "armeabi-v7a".
            return if ("arm64-v8a" in abis) "arm64-v8a" else "armeabi-v7a"
        }

        // Compares the file's MD5 with the expected hash for the ABI
        private fun isSoLibValid(file: File, abi: String): Boolean {
            if (!file.exists()) {
                return false
            }
            // Lowercased because both expected hashes below are lowercase hex.
            val md5 = FileUtils.getFileMD5ToString(file).lowercase()
            val armV7 = "e14dcef924b6f16386b723c038b928a8"
            val armV64 = "94fbb7da87624eda2620e0f48fc8b8ec"
            // Any ABI other than "arm64-v8a" is checked against the 32-bit hash.
            val md5Valid = if (abi == "arm64-v8a")  armV64 else armV7
            debug{ "checkSoLib: $md5Valid $md5" }
            return md5 == md5Valid
        }

        /**
         * Exposed as a static method so Java callers can call it without the Companion qualifier.
         */
        @JvmStatic
        fun prepareSdk(context: Context, listener: SimpleDownListener) {
            val soIncluded = true
            debug { "prepareSdk soIncluded: $soIncluded" }
            // The listener is called at once on the caller's thread with a null file and null
            // progress, so callers must accept nulls here.
            listener.onFinish(null, null)
        }

        // Uses the cached core library when its hash matches, otherwise downloads it again
        private fun prepareSoLibs(listener: SimpleDownListener) {
            // Runs on Main so listener callbacks and the native path change happen on the main
            // thread.
            GlobalScope.launch(Dispatchers.Main) {
                val id = "VeltaTixSdk_So"
                val abi = getPreferredAbi()
                val url = baseUrl+abi+"/libNvStreamingSdkCore.so"
                val soDir = File(VeltaTixSdk.getAppContext().filesDir, "veltatix")
                if (!soDir.exists()) {
                    soDir.mkdirs()
                }
                debug {"prepareSdk url= $url"}
                val soLibFile = File(soDir, "libNvStreamingSdkCore.so")
                // Hashing reads the whole file, so it runs off the main thread.
                val isSoValidated = withContext(Dispatchers.IO) {
                    isSoLibValid(soLibFile, abi)
                }
                if (isSoValidated) {
                    // The library directory is set before listeners are told, so they can load the
                    // library as soon as they are notified.
                    NvsStreamingContext.setNativeLibraryDirPath(soDir.path)
                    listeners.forEach {
                        it.onFinish(soLibFile, null)
                    }
                    listeners.clear()
                    downloading = false
                } else {
                    // Removes the mismatched copy so the download writes a fresh file under the
                    // same name.
                    soLibFile.delete()
                    // The network client is initialised before HttpManager.download; the cast
                    // fails if the application context is not an Application.
                    NvsServerClient.getInstance().init(VeltaTixSdk.getAppContext().applicationContext as Application)
                    HttpManager.download(id, url, soDir.path, "libNvStreamingSdkCore.so", object : SimpleDownListener(id) {
                        override fun onProgress(progress: Progress) {
                            listeners.forEach {
                                it.onProgress(progress)
                            }
                        }

                        override fun onStart(progress: Progress) {
                            debug {"prepareSdk download onStart: ${progress.fraction}"}
                            listeners.forEach {
                                it.onStart(progress)
                            }
                        }

                        // Error and removal end the attempt: listeners are notified, then the list
                        // and flag are reset so a later preparation starts clean.
                        override fun onError(progress: Progress) {
                            debug {"prepareSdk download onError: ${progress.fraction}"}
                            listeners.forEach {
                                it.onError(progress)
                            }
                            listeners.clear()
                            downloading = false
                        }

                        override fun onRemove(progress: Progress) {
                            listeners.forEach {
                                it.onRemove(progress)
                            }
                            listeners.clear()
                            downloading = false
                        }

                        override fun onFinish(file: File, progress: Progress) {
                            debug {"prepareSdk download onFinish: ${Thread.currentThread().name}${file.path}"}
                            // This callback can arrive on any thread, so work hops back to Main
                            // and the hash check runs on IO.
                            GlobalScope.launch(Dispatchers.Main) {
                                val checkSo = withContext(Dispatchers.IO) {
                                    isSoLibValid(file, abi)
                                }
                                if (checkSo) {
                                    NvsStreamingContext.setNativeLibraryDirPath(file.parent)
                                    listeners.forEach {
                                        it.onFinish(file, progress)
                                    }
                                } else {
                                    // A download whose hash does not match is deleted and reported
                                    // through onError with the final progress.
                                    file.delete()
                                    listeners.forEach {
                                        it.onError(progress)
                                    }
                                }
                                // The list and flag are reset after both the valid and the invalid
                                // branch.
                                listeners.clear()
                                downloading = false
                            }
                        }
                    })
                }
            }
        }
    }
}

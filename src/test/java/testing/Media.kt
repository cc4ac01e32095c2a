package testing

import android.media.MediaFormat
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers

/** Small real media files made for a test or a run. */
object Media {
    fun png(file: File, width: Int, height: Int): File {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /** An MP4 box: its size, its type and the parts. */
    fun box(type: String, vararg parts: ByteArray): ByteArray {
        val body = parts.fold(ByteArray(0)) { all, part -> all + part }
        return ByteBuffer.allocate(8 + body.size).putInt(8 + body.size).put(type.toByteArray()).put(body).array()
    }

    /** An MP4 with one video track of that size and length (its header boxes; no samples). */
    fun mp4(file: File, width: Int, height: Int, durationMs: Int): File {
        fun fields(size: Int, fill: ByteBuffer.() -> Unit) = ByteBuffer.allocate(size).apply(fill).array()
        val unity = intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
        val mvhd = fields(100) {
            putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs).putInt(0x10000).putShort(0x100)
            position(32); unity.forEach { putInt(it) }; position(96); putInt(2)
        }
        val tkhd = fields(84) {
            putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(durationMs)
            position(40); unity.forEach { putInt(it) }; putInt(width shl 16).putInt(height shl 16)
        }
        val mdhd = fields(24) { putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durationMs) }
        val hdlr = fields(25) { putInt(0).putInt(0).put("vide".toByteArray()) }
        val moov = box("moov", box("mvhd", mvhd), box("trak", box("tkhd", tkhd), box("mdia", box("mdhd", mdhd), box("hdlr", hdlr))))
        file.writeBytes(box("ftyp", "isom".toByteArray(), ByteArray(4), "isommp41".toByteArray()) + moov)
        return file
    }

    /**
     * An [mp4] padded with a free box to [size] bytes, whose tracks the host (ShadowMediaExtractor) reports as
     * [mimes], opened by path or by file descriptor.
     */
    fun hostedMp4(file: File, size: Int, vararg mimes: String): File {
        mp4(file, 640, 360, 1000)
        val free = size - file.length().toInt()
        file.appendBytes(ByteBuffer.allocate(free).putInt(free).put("free".toByteArray()).array())
        // The host keys its answers by data source: a file descriptor is named by its file.
        DataSource.setFileDescriptorTransform { fd, _ ->
            File("/proc/self/fd/" + ReflectionHelpers.getField<Int>(fd, "fd")).canonicalPath
        }
        for (mime in mimes) {
            val format = MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) }
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.canonicalPath), format, ByteArray(0))
        }
        return file
    }

    /** A 16-bit mono WAV at 8 kHz of that length, a rising saw. */
    fun wav(file: File, durationMs: Int): File {
        val samples = 8 * durationMs
        val bytes = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        bytes.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        bytes.putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
        bytes.put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) bytes.putShort((i * 64 % 65536 - 32768).toShort())
        file.writeBytes(bytes.array())
        return file
    }

    /** A zip of the named entries, each holding its own name. */
    fun zip(file: File, vararg entries: String): File {
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            for (name in entries) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(name.toByteArray())
            }
        }
        return file
    }
}

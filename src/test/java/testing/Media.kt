package testing

import org.mp4parser.boxes.iso14496.part12.FileTypeBox
import org.mp4parser.boxes.iso14496.part12.HandlerBox
import org.mp4parser.boxes.iso14496.part12.MediaBox
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox
import org.mp4parser.boxes.iso14496.part12.MovieBox
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox
import org.mp4parser.boxes.iso14496.part12.TrackBox
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** Small real media files made for a test or a run. */
object Media {
    fun png(file: File, width: Int, height: Int): File {
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /** An MP4 with one video track of that size and length (its header boxes; no samples). */
    fun mp4(file: File, width: Int, height: Int, durationMs: Long): File {
        val now = Date()
        val ftyp = FileTypeBox("isom", 512, listOf("isom", "mp41"))
        val moov = MovieBox()
        moov.addBox(MovieHeaderBox().apply { creationTime = now; modificationTime = now; timescale = 1000; duration = durationMs; nextTrackId = 2 })
        val trak = TrackBox()
        trak.addBox(TrackHeaderBox().apply { creationTime = now; modificationTime = now; trackId = 1; duration = durationMs; this.width = width.toDouble(); this.height = height.toDouble() })
        val mdia = MediaBox()
        mdia.addBox(MediaHeaderBox().apply { creationTime = now; modificationTime = now; timescale = 1000; duration = durationMs })
        mdia.addBox(HandlerBox().apply { handlerType = "vide"; name = "video" })
        trak.addBox(mdia)
        moov.addBox(trak)
        FileOutputStream(file).channel.use { ftyp.getBox(it); moov.getBox(it) }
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

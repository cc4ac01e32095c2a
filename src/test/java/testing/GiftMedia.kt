package testing

import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.DeflaterOutputStream
import testing.Media.box

/** Small gift inputs written on the fly: an MP4 with one video track, an SVGA file, a VAP file (MP4 + vapc box). */
object GiftMedia {
    private fun ints(vararg values: Int) =
        ByteBuffer.allocate(values.size * 4).apply { values.forEach { putInt(it) } }.array()

    /** ftyp, moov (tkhd size, mdhd timescale, hdlr vide, stts: frames at fps) and mdat. */
    fun mp4(width: Int = 64, height: Int = 48, frames: Int = 10, fps: Int = 10, extra: ByteArray = ByteArray(0)): ByteArray {
        val timescale = 1000
        val tkhd = box("tkhd", ByteArray(76), ints(width shl 16, height shl 16))
        val mdhd = box("mdhd", ints(0, 0, 0, timescale, frames * timescale / fps, 0))
        val hdlr = box("hdlr", ints(0, 0), "vide".toByteArray(), ByteArray(13))
        val stts = box("stts", ints(0, 1, frames, timescale / fps))
        val trak = box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", box("stbl", stts))))
        return box("ftyp", "isom".toByteArray(), ints(0x200), "isommp41".toByteArray()) +
            box("moov", trak) + extra + box("mdat", ByteArray(frames))
    }

    /** A VAP file: the MP4 with its vapc config box. */
    fun vap(width: Int = 32, height: Int = 32, frames: Int = 10) = mp4(
        extra = box("vapc", """{"info":{"v":2,"f":$frames,"w":$width,"h":$height,"fps":10,"videoW":${width * 2},"videoH":$height}}""".toByteArray())
    )

    /** An SVGA 2.x file: zlib-deflated MovieEntity {1 version, 2 params {1 width, 2 height, 3 fps, 4 frames}}. */
    fun svga(width: Float = 32f, height: Float = 32f, fps: Int = 20, frames: Int = 10): ByteArray {
        val params = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
            .put(0x0d).putFloat(width).put(0x15).putFloat(height).put(0x18).put(fps.toByte()).put(0x20).put(frames.toByte())
            .array()
        val movie = byteArrayOf(0x0a, 5) + "2.0.0".toByteArray() + byteArrayOf(0x12, params.size.toByte()) + params
        val out = ByteArrayOutputStream()
        DeflaterOutputStream(out).use { it.write(movie) }
        return out.toByteArray()
    }

    fun write(dir: File, name: String, bytes: ByteArray) = File(dir, name).apply {
        dir.mkdirs()
        writeBytes(bytes)
    }.path
}

/*
 * Checks PIPChannelData.parseChannelData on Robolectric: each test starts from one full argument
 * map and changes single keys. One test covers the required keys and the dp-to-pixel conversion of
 * sizes, rects and margins; the other covers where toggleAnimTargetRect snaps and how
 * setRawVideoSize resizes it.
 */
package pip.models

import android.content.res.Resources
import android.graphics.Rect
import android.print.PrintAttributes
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import utils.SystemUtils.toPixels

@RunWith(RobolectricTestRunner::class)
class PIPChannelDataTest {
    /**
     * A full, parseable map; extra pairs are put last, so they replace or add keys.
     */
    private fun args(vararg extra: Pair<String, Any?>) = hashMapOf<String, Any?>(
        "a" to "anchor", "l" to "live1", "e" to true, "o" to false, "sd" to 1,
        "vs" to "90,160", "sr" to "0,0,360,640", "to" to "10,100", "mg" to "12,60,12,60",
        "v" to listOf(hashMapOf("o" to "u1", "st" to 0, "sp" to false)),
    ).apply { putAll(extra) }

    /**
     * Parses the defaults with only "to" changed.
     */
    private fun target(to: String) = PIPChannelData.parseChannelData(args("to" to to))!!.toggleAnimTargetRect

    @Test
    fun parsesTheChannelArguments() {
        for (key in listOf("a", "l", "e", "o", "sd", "vs", "sr", "to")) {
            // Without any one of these keys the parse returns null; the key is the failure
            // message.
            assertNull(key, PIPChannelData.parseChannelData(args().apply { remove(key) }))
        }
        val data = PIPChannelData.parseChannelData(args(
            "v" to listOf(hashMapOf("o" to "u1", "st" to 0, "sp" to true, "r" to "away", "wh" to "640,360"), hashMapOf("o" to "u2", "st" to 1L, "sp" to true)),
            "b" to listOf(hashMapOf("i" to 3, "f" to 0, "p" to "1,2,23,24", "is" to "16,16"), hashMapOf("i" to 4)),
            "oa" to true,
        ))!!
        // Only the first video comes through, and its "wh" stays in raw numbers.
        assertEquals(listOf(PIPVideoViews("u1", null, 0, true, "away", false, Size(640, 360))), data.videos)
        // The button holding only "i" is left out.
        assertEquals(3, data.buttons.single().id)
        assertEquals(16f, data.buttons.single().iconSize.width)
        // Sizes, rects and margins are read as dp and passed through toPixels, unlike the icon
        // size.
        assertEquals(Size(toPixels(90f), toPixels(160f)), data.videoSize)
        assertEquals(Rect(0, 0, toPixels(360f), toPixels(640f)), data.sourceRect)
        assertEquals(PrintAttributes.Margins(toPixels(12f), toPixels(60f), toPixels(12f), toPixels(60f)), data.margin)
        assertEquals(true, data.outOfApp)
        // Two numbers instead of four give no margins.
        assertEquals(PrintAttributes.Margins.NO_MARGINS, PIPChannelData.parseChannelData(args("mg" to "1,2"))!!.margin)
    }

    @Test
    fun snapsTheTargetRectToTheNearerEdgeWithinTheMargins() {
        val metrics = Resources.getSystem().displayMetrics
        val width = toPixels(90f)
        val height = toPixels(160f)
        // Left half to the left edge, right half to the right edge.
        assertEquals(Rect(toPixels(12f), toPixels(100f), toPixels(12f) + width, toPixels(100f) + height), target("10,100"))
        // A point 100 dp from the right edge lies in the right half, so the rect moves to the
        // right margin and keeps its width.
        val right = target("${(metrics.widthPixels / metrics.density).toInt() - 100},100")
        assertEquals(metrics.widthPixels - toPixels(12f), right.right)
        assertEquals(width, right.width())
        // Above the top margin, and below the bottom one.
        assertEquals(toPixels(60f), target("10,0").top)
        assertEquals(metrics.heightPixels - toPixels(60f), target("10,100000").bottom)
        // pipSize resizes it.
        val data = PIPChannelData.parseChannelData(args())!!
        data.setRawVideoSize("45,80")
        assertEquals(Rect(toPixels(12f), toPixels(100f), toPixels(12f) + toPixels(45f), toPixels(100f) + toPixels(80f)), data.toggleAnimTargetRect)
    }
}

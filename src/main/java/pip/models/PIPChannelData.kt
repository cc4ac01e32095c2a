/*
 * Holds one picture-in-picture channel's settings, built by Gson from short JSON keys or by
 * parseChannelData from a loosely typed map, and turns its comma-separated strings into pixel
 * geometry. The init block parses the video size first and then the toggle-animation target rect,
 * which needs that size, the video count, the margins and the screen size. setRawVideoSize repeats
 * both steps. The source rect is parsed lazily, and equals, hashCode and toString cover only the
 * constructor fields.
 */
package pip.models

import android.graphics.Rect
import android.print.PrintAttributes
import android.util.Size
import com.google.gson.annotations.SerializedName
import utils.SystemUtils
import kotlin.math.max
import kotlin.math.min

data class PIPChannelData(
    @SerializedName("e") private val enable: Boolean,
    @SerializedName("o") private val obs: Boolean,
    @SerializedName("a") val aid: String,
    @SerializedName("l") val liveID: String,
    @SerializedName("sd") private val sdkType: Int,
    @SerializedName("b") val buttons: List<PIPButton>,
    @SerializedName("v") val videos: List<PIPVideoViews>,
    @SerializedName("vs") private var rawVideoSize: String,
    @SerializedName("sr") private val rawSourceRect: String,
    @SerializedName("to") private val rawTargetOffset: String,
    @SerializedName("mg") val margin: PrintAttributes.Margins,
    @SerializedName("oa") val outOfApp: Boolean,
    @SerializedName("isLinkMic") val isLinkMic: Boolean,
    @SerializedName("master") private val master: Int?,
    @SerializedName("statusText") val statusText: String?,
) {
    /**
     * Both lateinit fields are set only by the init-time parsers and by setRawVideoSize, and they
     * stay out of equals and hashCode.
     */
    lateinit var videoSize: Size
    lateinit var toggleAnimTargetRect: Rect

    init {
        parseVideoSize()
        computeToggleAnimTargetRect()
    }

    /**
     * Parsed once on first read; rawSourceRect is a val, so the cached Rect stays valid.
     */
    private val sourceRectLazy = lazy { parseSourceRect(this) }
    val sourceRect by sourceRectLazy

    fun parseVideoSize() {
        // Each component passes through SystemUtils.toPixels before the count is checked, so a
        // non-numeric piece throws NumberFormatException instead of producing Size(0, 0).
        val components = rawVideoSize.split(",").map { SystemUtils.toPixels(it.trim().toFloat()) }
        videoSize = if (components.size != 2) Size(0, 0) else {
            val width = components[0]
            val height = components[1]
            Size(width, height)
        }
    }

    fun setRawVideoSize(rawVideoSize: String) {
        this.rawVideoSize = rawVideoSize
        // Order matters because computeToggleAnimTargetRect sizes the rect from videoSize, so it
        // must run after the new size is parsed; the init block keeps the same order.
        parseVideoSize()
        computeToggleAnimTargetRect()
    }

    fun computeToggleAnimTargetRect() {
        // rawTargetOffset gives the rect's left and top, both converted with toPixels; any count
        // other than two yields an empty Rect.
        val components = rawTargetOffset.split(",").map { SystemUtils.toPixels(it.trim().toFloat()) }
        if (components.size != 2) {
            toggleAnimTargetRect = Rect()
        } else {
            val left = components[0]
            val top = components[1]
            // The rect spans all video views side by side, so its width is one view's width times
            // videos.size.
            val width = videoSize.width * videos.size
            val height = videoSize.height
            val right = left + width
            val bottom = top + height
            val rect = Rect(left, top, right, bottom)

            // Snap to the nearer horizontal screen edge and clamp vertically within the margins
            val x = if (rect.centerX() >= SystemUtils.screenWidth() / 2) SystemUtils.screenWidth() - margin.rightMils to rect.right else margin.leftMils to rect.left
            val dx = x.first - x.second
            // This clamps top into [topMils, screenHeight - height - bottomMils]. Continuing the
            // example with both margins 30 and screen height 1920, top 50 stays and dy is 0. If
            // the range is empty because the rect is too tall, the min is applied last and wins.
            val dy = max(margin.topMils, rect.top).run { min(this, SystemUtils.screenHeight() - rect.height() - margin.bottomMils) } - rect.top
            rect.offset(dx, dy)
            toggleAnimTargetRect = rect
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PIPChannelData) return false

        if (enable != other.enable) return false
        if (obs != other.obs) return false
        if (aid != other.aid) return false
        if (liveID != other.liveID) return false
        if (sdkType != other.sdkType) return false
        if (buttons != other.buttons) return false
        if (videos != other.videos) return false
        if (rawVideoSize != other.rawVideoSize) return false
        if (rawSourceRect != other.rawSourceRect) return false
        if (rawTargetOffset != other.rawTargetOffset) return false
        if (margin != other.margin) return false
        if (outOfApp != other.outOfApp) return false
        if (isLinkMic != other.isLinkMic) return false
        if (master != other.master) return false
        if (statusText != other.statusText) return false
        return true
    }

    override fun hashCode(): Int {
        var result = enable.hashCode()
        result = 31 * result + obs.hashCode()
        result = 31 * result + aid.hashCode()
        result = 31 * result + liveID.hashCode()
        result = 31 * result + sdkType.hashCode()
        result = 31 * result + buttons.hashCode()
        result = 31 * result + videos.hashCode()
        result = 31 * result + rawVideoSize.hashCode()
        result = 31 * result + rawSourceRect.hashCode()
        result = 31 * result + rawTargetOffset.hashCode()
        result = 31 * result + margin.hashCode()
        result = 31 * result + outOfApp.hashCode()
        result = 31 * result + isLinkMic.hashCode()
        result = 31 * result + (master ?: 0)
        result = 31 * result + (statusText?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PIPChannelData(enable=$enable, obs=$obs, aid=$aid, liveID=$liveID, sdkType=$sdkType, buttons=$buttons, videos=$videos, rawVideoSize=$rawVideoSize, rawSourceRect=$rawSourceRect, rawTargetOffset=$rawTargetOffset, margin=$margin, outOfApp=$outOfApp, isLinkMic=$isLinkMic, master=$master, statusText=$statusText)"
    }

    companion object {
        private fun parseSourceRect(data: PIPChannelData): Rect {
            val components = data.rawSourceRect.split(",").map { SystemUtils.toPixels(it.trim().toFloat()) }
            return if (components.size != 4) Rect() else {
                val left = components[0]
                val top = components[1]
                val right = components[2]
                val bottom = components[3]
                Rect(left, top, right, bottom)
            }
        }

        fun HashMap<String, Any?>.parseVideoViews(): PIPVideoViews? {
            val ownerID = this["o"] as? String
            val placeholder = this["p"] as? String
            // A missing or mistyped "st" or "sp" makes the whole video entry be dropped.
            val streamType = this["st"] as? Int ?: return null
            val showPlaceholderWhileStuck = this["sp"] as? Boolean ?: return null
            val remind = this["r"] as? String
            val whStr = this["wh"] as? String
            val isAudio = this["isAudio"] as? Boolean ?: false

            // The optional "wh" value must be exactly two integers, for example "320,180" gives
            // Size(320, 180). Any other count leaves size null, and a non-integer piece throws
            // NumberFormatException.
            val size = whStr?.split(",")
                ?.run { if (size != 2) null else this }
                ?.map { it.trim().toInt() }
                ?.run { Size(get(0), get(1)) }
            return PIPVideoViews(ownerID, placeholder, streamType, showPlaceholderWhileStuck, remind, isAudio, size)
        }

        fun HashMap<String, Any?>.parseButton(): PIPButton? {
            // A button is dropped when "i", "f", "p" or "is" is missing or mistyped; "ic" may be
            // absent.
            val id = this["i"] as? Int ?: return null
            val fit = this["f"] as? Int ?: return null
            val icon = this["ic"] as? String
            val pos = this["p"] as? String ?: return null
            val iconSize = this["is"] as? String ?: return null
            return PIPButton(id, fit, icon, pos, iconSize)
        }

        /**
         * Returns null when "a", "l", "e", "o", "sd", "vs", "sr" or "to" is missing or has another
         * type. "oa" and "isLinkMic" default to false.
         */
        fun parseChannelData(data: HashMap<String, Any?>): PIPChannelData? {
            val aid = data["a"] as? String ?: return null
            val liveID = data["l"] as? String ?: return null
            val enable = data["e"] as? Boolean ?: return null
            val obs = data["o"] as? Boolean ?: return null
            val sdkType = data["sd"] as? Int ?: return null
            val outOfApp = data["oa"] as? Boolean ?: false

            // Entries that are not maps, or that fail their own required-key checks, are skipped,
            // so a partly bad list keeps its good entries. A missing list becomes empty.
            val videos = (data["v"] as? List<*>)?.mapNotNull { (it as? HashMap<String, Any?>)?.parseVideoViews() } ?: emptyList()
            val buttons = (data["b"] as? List<*>)?.mapNotNull { (it as? HashMap<String, Any?>)?.parseButton() } ?: emptyList()
            val videoSize = data["vs"] as? String ?: return null
            val sourceRect = data["sr"] as? String ?: return null
            val targetOffset = data["to"] as? String ?: return null
            val isLinkMic = data["isLinkMic"] as? Boolean ?: false
            val master = data["master"] as? Int
            val statusText = data["statusText"] as? String
            val margin = data["mg"] as? String
            // The four values are left, top, right and bottom, converted with toPixels, so the
            // Mils fields hold the pixel values that computeToggleAnimTargetRect uses. A missing
            // string or a wrong count falls back to NO_MARGINS.
            val margins = margin?.split(",")
                ?.run { if (size != 4) null else this }
                ?.map { SystemUtils.toPixels(it.trim().toFloat()) }
                ?.run { PrintAttributes.Margins(get(0), get(1), get(2), get(3)) }
                ?: PrintAttributes.Margins.NO_MARGINS
            return PIPChannelData(enable, obs, aid, liveID, sdkType, buttons, videos, videoSize, sourceRect, targetOffset, margins, outOfApp, isLinkMic, master, statusText)
        }
    }
}

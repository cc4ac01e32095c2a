/*
 * Describes one picture-in-picture button that Gson decodes from short JSON keys. Its position and
 * icon size are kept as comma-separated strings and parsed into RectF and SizeF only on first
 * access. Equality and hashing use the raw strings, not the parsed geometry.
 */
package pip.models

import android.graphics.RectF
import android.util.SizeF
import com.google.gson.annotations.SerializedName

data class PIPButton(
    @SerializedName("i") val id: Int,
    @SerializedName("f") val fit: Int,
    @SerializedName("ic") val icon: String?,
    @SerializedName("p") private val rawPosition: String,
    @SerializedName("is") private val rawIconSize: String,
) {

    /**
     * Parsed once from rawPosition; for example "0, 0, 24, 24" becomes RectF(0f, 0f, 24f, 24f).
     */
    val position by lazy { parsePosition(this) }
    val iconSize by lazy { parseIconSize(this) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PIPButton) return false
        
        if (id != other.id) return false
        if (fit != other.fit) return false
        if (icon != other.icon) return false
        // This compares the raw text, so buttons with "1,2,3,4" and "1, 2, 3, 4" are unequal even
        // though both parse to the same RectF.
        if (rawPosition != other.rawPosition) return false
        if (rawIconSize != other.rawIconSize) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + fit
        result = 31 * result + (icon?.hashCode() ?: 0)
        result = 31 * result + rawPosition.hashCode()
        result = 31 * result + rawIconSize.hashCode()
        return result
    }

    companion object {
        private fun parsePosition(data: PIPButton): RectF {
            val components = data.rawPosition.split(",").map { it.trim() }
            // Any count other than four gives an empty RectF, and a non-numeric piece throws
            // NumberFormatException from toFloat.
            return if (components.size != 4) RectF() else {
                val left = components[0].toFloat()
                val top = components[1].toFloat()
                val right = components[2].toFloat()
                val bottom = components[3].toFloat()
                RectF(left, top, right, bottom)
            }
        }

        private fun parseIconSize(pipButton: PIPButton): SizeF {
            val components = pipButton.rawIconSize.split(",").map { it.trim() }
            return if (components.size != 2) SizeF(0f, 0f) else {
                val width = components[0].toFloat()
                val height = components[1].toFloat()
                SizeF(width, height)
            }
        }
    }
}

/*
 * Holds one picture-in-picture video view as Gson reads it from short JSON keys, and gives it
 * value semantics by hand. equals and hashCode cover the same seven properties, including the
 * private resolution. Two instances built from identical JSON therefore compare equal and hash
 * alike. When a property is added, update equals, hashCode and toString together.
 */
package pip.models

import android.util.Size
import com.google.gson.annotations.SerializedName

class PIPVideoViews(@field:SerializedName("o") val ownerID: String?,
                    @field:SerializedName("p") val placeholder: String?,
                    @field:SerializedName("st") val streamType: Int,
                    @field:SerializedName("sp") val showPlaceholderWhileStuck: Boolean,
                    @field:SerializedName("r") val remind: String?,
                    @field:SerializedName("isAudio") val isAudio: Boolean,

                    @field:SerializedName("wh") private val resolution: Size?
) {


    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing runtime classes rather than using an is check means an instance of a subclass
        // never equals a PIPVideoViews.
        if (javaClass != other?.javaClass) {
            return false
        }

        other as PIPVideoViews

        if (ownerID != other.ownerID) {
            return false
        }
        if (placeholder != other.placeholder) {
            return false
        }
        if (streamType != other.streamType) {
            return false
        }
        if (showPlaceholderWhileStuck != other.showPlaceholderWhileStuck) {
            return false
        }
        if (remind != other.remind) {
            return false
        }
        if (isAudio != other.isAudio) {
            return false
        }
        if (resolution != other.resolution) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result = ownerID?.hashCode() ?: 0
        result = 31 * result + (placeholder?.hashCode() ?: 0)
        result = 31 * result + streamType.hashCode()
        result = 31 * result + showPlaceholderWhileStuck.hashCode()
        result = 31 * result + (remind?.hashCode() ?: 0)
        result = 31 * result + isAudio.hashCode()
        result = 31 * result + (resolution?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PIPVideoViews(ownerID=$ownerID," +
                " placeholder=$placeholder," +
                " streamType=$streamType," +
                " showPlaceholderWhileStuck=$showPlaceholderWhileStuck," +
                " remind=$remind," +
                " isAudio=$isAudio," +
                " resolution=$resolution)"
    }


}

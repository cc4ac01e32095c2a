/*
 * Wraps one nullable enable flag as a one-element list for a Pigeon channel. An empty list makes
 * fromList throw IndexOutOfBoundsException, and a non-Boolean at index 0 fails the cast. equals
 * and hashCode both work from toList().
 */
package unnamed

/** Generated class from Pigeon that represents data sent in messages. */
data class ToggleMessage (
  val enable: Boolean? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ToggleMessage {
      val enable = pigeonVar_list[0] as Boolean?
      return ToggleMessage(enable)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      enable,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ToggleMessage) {
      return false
    }
    if (this === other) {
      return true
    }
    return deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}

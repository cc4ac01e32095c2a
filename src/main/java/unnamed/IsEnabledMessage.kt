/*
 * Carries one nullable enabled flag across a Pigeon channel as a one-element list: fromList reads
 * index 0 and toList writes it back. equals compares those lists with deepEquals and hashCode
 * hashes the same list. An empty list makes fromList throw IndexOutOfBoundsException.
 */
package unnamed

/** Generated class from Pigeon that represents data sent in messages. */
data class IsEnabledMessage (
  val enabled: Boolean? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): IsEnabledMessage {
      val enabled = pigeonVar_list[0] as Boolean?
      return IsEnabledMessage(enabled)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      enabled,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is IsEnabledMessage) {
      return false
    }
    if (this === other) {
      return true
    }
    return deepEquals(toList(), other.toList())  }

  override fun hashCode(): Int = toList().hashCode()
}

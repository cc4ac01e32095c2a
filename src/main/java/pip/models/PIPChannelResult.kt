/*
 * Carries a status code and message, with fixed results 0 "success" and -1 "fail", and flattens
 * them into a map under keys "c" and "m".
 */
package pip.models

class PIPChannelResult(val code: Int, val message: String) {
    fun toMap(): Map<String, Any> {
        return mapOf(
            "c" to code,
            "m" to message
        )
    }

    companion object {
        fun fail(): PIPChannelResult {
            return PIPChannelResult(-1, "fail")
        }

        fun success(): PIPChannelResult {
            return PIPChannelResult(0, "success")
        }
    }
}

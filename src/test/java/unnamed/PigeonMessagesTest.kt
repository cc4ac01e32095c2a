/*
 * Checks the pigeon message classes: a round trip through the Flutter API codec via toList and
 * fromList, and value-based equals and hashCode.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PigeonMessagesTest {
    @Test
    fun messagesCrossTheCodecBothWays() {
        val codec = FSAChatBottomContainerFlutterApi.codec
        // Each message goes across as its field list, nested in one outer list.
        val sent = codec.encodeMessage(listOf(IsEnabledMessage(true).toList(), ToggleMessage(false).toList()))
        val back = codec.decodeMessage(sent) as List<*>
        assertEquals(IsEnabledMessage(true), IsEnabledMessage.fromList(back[0] as List<Any?>))
        assertEquals(ToggleMessage(false), ToggleMessage.fromList(back[1] as List<Any?>))
        assertTrue(FSAChatBottomContainerHostApi.codec is StandardMessageCodec)
    }

    @Test
    fun equalityFollowsTheValues() {
        assertEquals(IsEnabledMessage(true), IsEnabledMessage(true))
        assertEquals(IsEnabledMessage(true).hashCode(), IsEnabledMessage(true).hashCode())
        assertNotEquals(IsEnabledMessage(true), IsEnabledMessage(false))
        // A null field differs from true, and equal values in different classes stay unequal.
        assertNotEquals(ToggleMessage(null), ToggleMessage(true))
        assertNotEquals(ToggleMessage(true) as Any, IsEnabledMessage(true) as Any)
    }
}

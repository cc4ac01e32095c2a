/*
 * Drives the sm_fraud channel of a Robolectric MainActivity's Flutter engine the way Dart would,
 * covering create, getDeviceId, getSDKVersion and getPlatformVersion. create answers a Boolean
 * reply and later reports onSuccess or onError back on the same channel, so the tests await those
 * sent messages before reading them. One test swaps the SmAntiFraud.SmOption constructor for a
 * Mockito mock to see which setters the options map reaches.
 */
package com.ishumei.sm_fraud

import android.os.Build
import application.MainActivity
import com.ishumei.smantifraud.SmAntiFraud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.Dart

@RunWith(RobolectricTestRunner::class)
class SmFraudPluginTest {
    private val channel = "sm_fraud"
    private val dart = Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!)
    /**
     * notCollect lists "imei" twice on purpose; createMapsTheOptions expects the option to receive
     * the two distinct names as a set.
     */
    private val options = mapOf(
        "organization" to "org", "appId" to "app", "publicKeyAndroid" to "key", "area" to "", "channel" to "store",
        "url" to "https://risk.example/v3", "confUrl" to "https://risk.example/conf",
        "cloudConf" to true, "transport" to false, "useHttps" to true, "notCollect" to listOf("imei", "mac", "imei"),
    )

    @Test
    fun createSendsTheServerIdAndTheOtherMethodsAnswer() {
        assertEquals(true, dart.call(channel, "create", options)!!.value)
        // The onSuccess message arrives after create has replied, so the test polls until
        // something has been sent on the channel.
        assertTrue(dart.await { dart.sentOn(channel).isNotEmpty() })
        val deviceId = dart.call(channel, "getDeviceId")!!.value as String
        assertFalse(deviceId.isEmpty())
        // Exactly one message is expected, and its serverId must equal what getDeviceId answers
        // afterwards.
        assertEquals(listOf(listOf("onSuccess", mapOf("serverId" to deviceId))), dart.sentOn(channel))
        assertEquals(SmAntiFraud.getSDKVersion(), dart.call(channel, "getSDKVersion")!!.value)
        assertEquals("Android " + Build.VERSION.RELEASE, dart.call(channel, "getPlatformVersion")!!.value)
    }

    @Test
    fun createWithoutAnOrganizationAnswersFalseAndSendsOnError() {
        // Dropping organization makes create answer false, and exactly one message follows whose
        // first element is "onError".
        assertEquals(false, dart.call(channel, "create", options - "organization")!!.value)
        assertTrue(dart.await { dart.sentOn(channel).isNotEmpty() })
        assertEquals("onError", (dart.sentOn(channel).single() as List<*>)[0])
    }

    @Test
    fun createWithAMistypedOptionAnswersAnError() {
        // A String where cloudConf expects a Boolean turns the reply into an error whose code is
        // "create"; waitMs bounds how long the call waits for it.
        assertEquals("create", dart.call(channel, "create", options + ("cloudConf" to "yes"), waitMs = 500)!!.error!!.code)
    }

    @Test
    fun createMapsTheOptions() {
        // mockConstruction replaces every SmOption built inside the block with a mock, so the
        // single instance create makes can be checked setter by setter.
        Mockito.mockConstruction(SmAntiFraud.SmOption::class.java).use { built ->
            dart.call(channel, "create", options)
            val option = built.constructed().single()
            Mockito.verify(option).setOrganization("org")
            Mockito.verify(option).setPublicKey("key")
            Mockito.verify(option, Mockito.never()).setArea(Mockito.anyString())
            Mockito.verify(option).setCloudConf(true)
            Mockito.verify(option).setTransport(false)
            Mockito.verify(option).setUsingHttps(true)
            Mockito.verify(option).setNotCollect(setOf("imei", "mac"))
        }
    }
}

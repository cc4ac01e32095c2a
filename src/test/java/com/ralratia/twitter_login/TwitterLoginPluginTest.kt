/*
 * Checks the twitter_login/auth_browser channel of a Robolectric MainActivity: isAvailable and
 * open depend on whether a Custom Tabs browser is installed. When one is, open starts
 * ChromeCustomTabsActivity with the URL as an extra; that activity then launches an ACTION_VIEW
 * intent for the URL in the Chrome package and finishes when the tab's result comes back.
 */
package com.ralratia.twitter_login

import android.app.Activity
import android.content.Intent
import com.ralratia.twitter_login.chrome_custom_tabs.ChromeCustomTabsActivity
import application.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testing.Dart
import testing.addCustomTabsBrowser

@RunWith(RobolectricTestRunner::class)
class TwitterLoginPluginTest {
    private val channel = "twitter_login/auth_browser"
    private val url = "https://api.twitter.com/oauth/authorize?oauth_token=t1"

    @Test
    fun answersFalseWithoutACustomTabsBrowser() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine!!)
        // Without such a browser both isAvailable and open answer false, and open starts nothing.
        assertEquals(false, dart.call(channel, "isAvailable")!!.value)
        assertEquals(false, dart.call(channel, "open", mapOf("id" to "1", "url" to url))!!.value)
        assertNull(shadowOf(activity).nextStartedActivity)
        // close is not handled by this channel and comes back as not implemented.
        assertTrue(dart.call(channel, "close")!!.notImplemented)
    }

    @Test
    fun opensTheUrlInACustomTabAndFinishesWhenItCloses() {
        // The browser has to be registered before the activity and its engine are built.
        addCustomTabsBrowser()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dart = Dart(activity.flutterEngine!!)
        assertEquals(true, dart.call(channel, "isAvailable")!!.value)
        assertEquals(true, dart.call(channel, "open", mapOf("id" to "1", "url" to url))!!.value)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChromeCustomTabsActivity::class.java.name, started.component!!.className)
        assertEquals(url, started.getStringExtra("url"))

        // The activity is built from the exact intent open started, so it sees the same url extra.
        val tabs = Robolectric.buildActivity(ChromeCustomTabsActivity::class.java, started).setup().get()
        // Running the main looper lets the new activity launch the tab intent.
        ShadowLooper.idleMainLooper()
        val tab = shadowOf(tabs).nextStartedActivityForResult
        assertEquals(Intent.ACTION_VIEW, tab.intent.action)
        assertEquals(url, tab.intent.dataString)
        assertEquals("com.android.chrome", tab.intent.`package`)
        // A canceled result from the tab is enough to make the activity finish.
        shadowOf(tabs).receiveResult(tab.intent, Activity.RESULT_CANCELED, null)
        assertTrue(tabs.isFinishing)
    }
}

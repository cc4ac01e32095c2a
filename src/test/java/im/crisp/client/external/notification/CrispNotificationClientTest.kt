/*
 * Tests the push-notification client under Robolectric, using the shared preferences the chat SDK
 * writes, a shadowed NotificationManager and a real FirebaseApp. joinSession sets which website is
 * current and which session each website holds. message and crispMessage build RemoteMessage
 * payloads for handleNotification, and the posted notifications and their tap intents are read
 * back through the shadow. Firebase apps are deleted after every test, so each test starts
 * unconfigured.
 */
package im.crisp.client.external.notification

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.RemoteMessage
import im.crisp.client.external.ChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CrispNotificationClientTest {
    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * The manager and its shadow see every notification the client posts for this application
     * during the test.
     */
    private val manager = context.getSystemService(NotificationManager::class.java)
    private val notifications = shadowOf(manager)

    /**
     * Without this, an app set up in one test would make isFirebaseConfigured return true at the
     * start of the next.
     */
    @After
    fun deleteFirebase() = FirebaseApp.getApps(context).forEach { it.delete() }

    /** What the chat SDK stores once a website's chat has joined a session. */
    private fun joinSession(websiteId: String, sessionId: String, current: Boolean = true) {
        val store = context.getSharedPreferences("im.crisp.client", Context.MODE_PRIVATE).edit()
        // With current false only the session is stored, so website_id keeps naming the website
        // that was last joined as current.
        if (current) store.putString("website_id", websiteId)
        // commit writes synchronously, so the client sees the session as soon as this returns.
        store.putString("session.$websiteId", sessionId).commit()
    }

    private fun message(vararg data: Pair<String, Any>) = RemoteMessage(Bundle().apply {
        // Long values go in with putLong and every other value is cast to String, so any other
        // value type throws ClassCastException.
        data.forEach { (k, v) -> if (v is Long) putLong(k, v) else putString(k, v as String) }
    })

    /**
     * google.sent_time and from stay out of message.data, as the map checked in the next test
     * shows. The sent time is what becomes the notification's when.
     */
    private fun crispMessage(body: String, sessionId: String = "s1") = message("sender" to "crisp", "website_id" to "w1",
        "session_id" to sessionId, "title" to "Support", "body" to body, "google.sent_time" to 1700000000000L, "from" to "123")

    @Test
    fun fetchesTheInstallsTokenAndStoresItForTheSession() {
        assertFalse(CrispNotificationClient.isFirebaseConfigured())
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("live").build())
        assertTrue(CrispNotificationClient.isFirebaseConfigured())
        CrispNotificationClient.initFirebase(context, "w1", "Help desk")
        // The channel id is built from the website id, and its name from the label passed to
        // initFirebase.
        assertEquals("Chat: Help desk", manager.getNotificationChannel("crisp_chat_w1").name)

        joinSession("w1", "s1")
        val tokens = mutableListOf<String?>()
        CrispNotificationClient.fetchToken { tokens += it }
        CrispNotificationClient.fetchToken { tokens += it }
        // The token callbacks run on the main looper, so it is drained before tokens is read. Both
        // calls give the same token.
        ShadowLooper.idleMainLooper()
        assertNotNull(tokens[0])
        assertEquals(tokens[0], tokens[1])
        CrispNotificationClient.sendTokenToCrisp(context, tokens[0]!!)
        // sendTokenToCrisp keeps the token in the same preferences file, under push_token.
        assertEquals(tokens[0], context.getSharedPreferences("im.crisp.client", 0).getString("push_token", null))
    }

    @Test
    fun postsACrispMessageOnItsWebsitesTagAndOpensTheChatWhenTapped() {
        // Posting is checked only after this grant. Without it, canPostNotifications is false, as
        // the next test shows.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        joinSession("w1", "s1")
        val message = crispMessage("Hello")
        assertEquals(mapOf("sender" to "crisp", "website_id" to "w1", "session_id" to "s1", "title" to "Support", "body" to "Hello"), message.data)
        assertTrue(CrispNotificationClient.isCrispNotification(message))
        // A message without sender crisp is not treated as a chat notification.
        assertFalse(CrispNotificationClient.isCrispNotification(message("title" to "Sale", "body" to "50% off")))

        CrispNotificationClient.handleNotification(context, message, TaskStackBuilder.create(context))
        // Notifications are tagged with the website id and use id 0, so each website has at most
        // one visible notification.
        val posted = notifications.getNotification("w1", 0)
        assertEquals(1, notifications.allNotifications.size)
        assertEquals("Hello", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals("Support", posted.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals(1700000000000L, posted.`when`)
        // The content intent's saved Intent is the one a tap would start. It carries the sender,
        // website and session extras that the query methods read back.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(ChatActivity::class.java.name, tap.component!!.className)
        assertTrue(CrispNotificationClient.isCrispIntent(tap))
        assertEquals("s1", CrispNotificationClient.getSessionId(tap))
        assertEquals("w1", CrispNotificationClient.getWebsite(tap))
        assertTrue(CrispNotificationClient.isCurrentSession(context, tap))

        // a second message while the first is shown replaces it
        CrispNotificationClient.handleNotification(context, crispMessage("Still there?"), TaskStackBuilder.create(context))
        assertEquals(1, notifications.allNotifications.size)
        // The replacement shows the new body after "[…]" and a newline, and the count stays 1.
        assertEquals("[…]\nStill there?", notifications.getNotification("w1", 0).extras.getString(NotificationCompat.EXTRA_TEXT))

        // another website's notification beside it keeps each tap on its own website
        joinSession("w2", "s2", current = false)
        CrispNotificationClient.handleNotification(context, message("sender" to "crisp", "website_id" to "w2", "session_id" to "s2",
            "title" to "Sales", "body" to "Hi"), TaskStackBuilder.create(context))
        assertEquals("w2", CrispNotificationClient.getWebsite(shadowOf(notifications.getNotification("w2", 0).contentIntent).savedIntent))
        assertEquals("w1", CrispNotificationClient.getWebsite(shadowOf(notifications.getNotification("w1", 0).contentIntent).savedIntent))
    }

    @Test
    fun postsNothingWithoutPermissionOrForAnUnknownSession() {
        joinSession("w1", "s1")
        assertFalse(CrispNotificationClient.canPostNotifications(context))
        // The TaskStackBuilder argument is left out here, so handleNotification has a default for
        // it.
        CrispNotificationClient.handleNotification(context, crispMessage("Hello"))
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        notifications.setNotificationsEnabled(false)
        CrispNotificationClient.handleNotification(context, crispMessage("Hello"))
        notifications.setNotificationsEnabled(true)
        CrispNotificationClient.handleNotification(context, crispMessage("Hello", sessionId = "s9"))
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun opensTheChatboxOnlyForAKnownCrispSession() {
        joinSession("w1", "s1")
        joinSession("w2", "s2", current = false)
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // An intent without sender crisp is refused even though s1 is the current session.
        assertFalse(CrispNotificationClient.openChatbox(screen, Intent().putExtra("session_id", "s1")))
        // A known website with an unknown session is refused too, and isSessionExist agrees.
        assertFalse(CrispNotificationClient.openChatbox(screen, crispIntent("w2", "s9")))
        assertFalse(CrispNotificationClient.isSessionExist(screen, crispIntent("w2", "s9")))
        // None of the refused calls started an activity.
        assertNull(shadowOf(screen).nextStartedActivity)

        assertTrue(CrispNotificationClient.openChatbox(screen, crispIntent("w1", "s1")))
        assertEquals(ChatActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // another stored session: the website is switched first
        val other = crispIntent("w2", "s2")
        // s2 is stored for w2, but w1 is current, so before opening, the intent is not the current
        // session. Afterwards it is, which shows that openChatbox switched the current website.
        assertFalse(CrispNotificationClient.isCurrentSession(screen, other))
        assertTrue(CrispNotificationClient.openChatbox(screen, other))
        assertEquals(ChatActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(CrispNotificationClient.isCurrentSession(screen, other))
    }

    private fun crispIntent(websiteId: String, sessionId: String) =
        Intent().putExtra("sender", "crisp").putExtra("website_id", websiteId).putExtra("session_id", sessionId)
}

package testing

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import androidx.browser.customtabs.CustomTabsService
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Installs a browser that opens http(s) links and offers the Custom Tabs service in Robolectric's
 * package manager; binding to its service connects (to a binder that answers no calls).
 */
fun addCustomTabsBrowser(pkg: String = "com.android.chrome") {
    val app = RuntimeEnvironment.getApplication()
    val pm = shadowOf(app.packageManager)
    val browser = ComponentName(pkg, "$pkg.Browser")
    pm.addActivityIfNotPresent(browser)
    pm.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme("http")
        addDataScheme("https")
    })
    val service = ComponentName(pkg, "$pkg.CustomTabsService")
    pm.addServiceIfNotPresent(service)
    pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
    shadowOf(app).setComponentNameAndServiceForBindService(service, Binder())
}

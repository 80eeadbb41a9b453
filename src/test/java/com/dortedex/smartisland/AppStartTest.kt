/*
 * Robolectric smoke test of the launch path. It starts MainActivity, pumps the main looper while
 * DataStore delivers, checks that the activity holds the process-wide repositories, then draws the
 * decor view into a PNG. Native graphics mode produces real pixels.
 */
package com.dortedex.smartisland

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.core.app.ActivityScenario
import com.dortedex.smartisland.di.SmartIslandRepositories
import java.io.File
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/** Starts the app as its launcher would and saves what the screen shows to target/screenshots/main.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStartTest {
    @Test
    fun launcherOpensMainActivityWithInjectedRepositories() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The settings arrive from DataStore's IO thread; the screen composes once they do.
            repeat(20) {
                // Idling runs whatever is queued on the main thread, and the sleep gives the IO
                // thread time to post more. Twenty rounds add up to about one second.
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
            scenario.onActivity { activity ->
                assertSame(activity.application, activity.applicationContext)
                // assertSame requires the very instances SmartIslandRepositories hands out, not
                // equal copies.
                assertSame(SmartIslandRepositories.settingsRepository(activity), activity.settingsRepository)
                assertSame(SmartIslandRepositories.notificationRepository(activity), activity.notificationRepository)
                val root = activity.window.decorView
                // With the qualifiers above (xhdpi, twice mdpi density), a full-screen decor view
                // gives an 822 by 1782 pixel bitmap.
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(bitmap))
                // The path resolves against the test's working directory. Parent directories are
                // created first so the stream can open.
                val file = File("target/screenshots/main.png").apply { parentFile?.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}

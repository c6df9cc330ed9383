/*
 * Drives MainActivity through its Robolectric lifecycle: one test checks the listing and its
 * refresh after a change on the drive, the other the sign-in redirect and the early exits.
 */
package app.ralrarix.sync

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

// Starts MainActivity in Robolectric, the app's host here, on a drive folder.
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * setup runs create, start and resume, so onCreate has finished when it returns.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    @Test fun listsTheDriveAndFollowsIt() {
        val drive = tmp.newFolder()
        File(drive, "a.txt").writeText("a")
        File(drive, "docs").mkdir()
        val app = start(Intent().putExtra("url", "file://" + drive.path).putExtra("token", "token"))
        val activity = app.get()
        assertEquals("Sync", activity.applicationInfo.loadLabel(activity.packageManager))
        // The activity's only view is the TextView set as its content.
        val screen = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("a.txt\ndocs", screen.text.toString())
        File(drive, "b.txt").writeText("b")
        // The watch report comes on its own; the loop idles the main looper so the posted redraw
        // runs, giving up after ten seconds.
        val deadline = System.currentTimeMillis() + 10_000
        while (!screen.text.contains("b.txt") && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("a.txt\nb.txt\ndocs", screen.text.toString())
        // Runs onDestroy, which flushes and frees the adapter along with its watch.
        app.destroy()
    }

    @Test fun signsInWithoutToken() {
        val activity = start(Intent().putExtra("url", "https://drive.test")).get()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, next.action)
        // The address is loginUrl applied to the url extra.
        assertEquals("https://drive.test/login", next.dataString)
        assertTrue(activity.isFinishing)
        // An intent without a url finishes at once as well.
        assertTrue(start(Intent()).get().isFinishing)
    }
}

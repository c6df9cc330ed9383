/*
 * Connects the screen to an Adapter. onCreate either sends the user to sign in or builds the
 * adapter, shows the root and starts a watch whose callbacks redraw on the UI thread; onDestroy
 * flushes and then frees the adapter.
 */
package app.ralrarix.sync

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import app.ralrarix.core.Adapter
import app.ralrarix.core.RemoteObserver
import app.ralrarix.core.loginUrl

/**
 * The app's start. Launched with the drive's url and token as extras, it lists the drive's root
 * and lists it again whenever the watch reports a change; with no token it opens the sign-in page.
 */
class MainActivity : Activity() {
    private var adapter: Adapter? = null
    private lateinit var listing: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no url there is nothing to open, so the activity closes at once.
        val url = intent.getStringExtra("url") ?: return finish()
        val token = intent.getStringExtra("token")
        if (token == null) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl(url))))
            return finish()
        }
        listing = TextView(this)
        setContentView(listing)
        val adapter = Adapter(filesDir.path, url, token)
        this.adapter = adapter
        show(adapter)
        adapter.startWatch(object : RemoteObserver {
            // The callback may arrive off the UI thread, so the redraw is posted there and skipped
            // once the activity is destroyed, when the adapter has been freed.
            override fun changed(directories: List<String>) = runOnUiThread { if (!isDestroyed) show(adapter) }
        })
    }

    private fun show(adapter: Adapter) {
        listing.text = adapter.ls("/").joinToString("\n") { it.name }
    }

    override fun onDestroy() {
        // Lets pending saves finish, waiting up to 3000 ms, before destroy frees the native
        // adapter; both are skipped when onCreate returned early and no adapter was made.
        adapter?.flush(3000UL)
        adapter?.destroy()
        super.onDestroy()
    }
}

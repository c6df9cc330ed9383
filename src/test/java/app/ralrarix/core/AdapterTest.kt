/*
 * Exercises Adapter end to end against a local folder addressed by a file URL, with every test
 * building fresh adapters under a temporary folder. Tests check both the results and which
 * FsException subclass each failure raises, so a change to the error mapping shows up here.
 */
package app.ralrarix.core

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

// Each job of Adapter, through the bindings and the native stand-in, on a drive folder.
class AdapterTest {
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Lazy, because the rule creates the temporary folder only when the test starts, after this
     * object is built.
     */
    private val drive by lazy { tmp.newFolder("drive") }

    /**
     * Each adapter gets its own new local folder, so two adapters in one test share nothing there.
     */
    private fun adapter(token: String = "token", url: String = "file://" + drive.path) = Adapter(tmp.newFolder().path, url, token)

    @Test fun signIn() {
        assertEquals("https://drive.test/login", loginUrl("https://drive.test/"))
        // A fresh drive lists as empty; use closes the adapter afterwards.
        adapter().use { assertEquals(listOf<Entry>(), it.ls("/")) }
        // Construction itself checks the token and the URL: an empty token, a non-file scheme and
        // a missing folder each throw a different kind.
        assertThrows(FsException.Unauthorized::class.java) { adapter(token = "") }
        assertThrows(FsException.Io::class.java) { adapter(url = "http://drive.test") }
        assertThrows(FsException.NotFound::class.java) { adapter(url = "file://" + drive.path + "/missing") }
    }

    @Test fun browse() {
        File(drive, "a.txt").writeText("hello")
        File(drive, "docs").mkdir()
        adapter().use { a ->
            assertEquals(listOf("a.txt" to false, "docs" to true), a.ls("/").map { it.name to it.isDir })
            // size is the byte count of "hello", 5, and modified must equal the file's own
            // timestamp in milliseconds.
            assertEquals(Entry("a.txt", false, 5UL, File(drive, "a.txt").lastModified()), a.stat("/a.txt"))
            assertThrows(FsException.NotFound::class.java) { a.stat("/missing") }
            // Listing a file rather than a folder is an Io error, not NotFound.
            assertThrows(FsException.Io::class.java) { a.ls("/a.txt") }
        }
    }

    @Test fun make() {
        adapter().use { a ->
            a.mkdir("/docs")
            a.create("/docs/new.txt")
            assertTrue(File(drive, "docs/new.txt").isFile)
            assertThrows(FsException.AlreadyExists::class.java) { a.mkdir("/docs") }
            assertThrows(FsException.AlreadyExists::class.java) { a.create("/docs/new.txt") }
            // mkdir makes no parents, so a missing parent gives NotFound.
            assertThrows(FsException.NotFound::class.java) { a.mkdir("/missing/docs") }
        }
    }

    @Test fun openAndSaveBack() {
        File(drive, "a.txt").writeText("old")
        adapter().use { a ->
            val copy = File(a.open("/a.txt"))
            assertEquals("old", copy.readText())
            copy.writeText("new")
            a.saved(copy.path)
            val made = File(a.create("/b.txt"))
            made.writeText("made")
            a.saved(made.path)
            // Writing back happens later; flush waits up to 5000 ms so that the drive can then be
            // checked.
            a.flush(5000UL)
            assertEquals("new", File(drive, "a.txt").readText())
            assertEquals("made", File(drive, "b.txt").readText())
            assertThrows(FsException.Io::class.java) { a.open("/") }
        }
    }

    @Test fun deleteAndRename() {
        File(drive, "docs/sub").mkdirs()
        File(drive, "docs/sub/x.txt").writeText("x")
        File(drive, "a.txt").writeText("a")
        adapter().use { a ->
            a.rename("/docs", "/papers")
            assertEquals("x", File(drive, "papers/sub/x.txt").readText())
            // rename refuses to replace an existing target.
            assertThrows(FsException.AlreadyExists::class.java) { a.rename("/a.txt", "/papers") }
            assertThrows(FsException.NotFound::class.java) { a.rename("/docs", "/other") }
            // delete removes a folder that still has contents.
            a.delete("/papers")
            a.delete("/a.txt")
            assertEquals(listOf<Entry>(), a.ls("/"))
            assertThrows(FsException.NotFound::class.java) { a.delete("/a.txt") }
        }
    }

    @Test fun thumbnail() {
        // The bytes are written to p.png and must come back unchanged.
        val png = byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3)
        File(drive, "p.png").writeBytes(png)
        File(drive, "t.txt").writeText("text")
        adapter().use { a ->
            assertArrayEquals(png, a.thumbnail("/p.png"))
            assertThrows(FsException.Io::class.java) { a.thumbnail("/t.txt") }
        }
    }

    @Test fun watch() {
        File(drive, "docs").mkdir()
        val reports = LinkedBlockingQueue<List<String>>()
        adapter().use { a ->
            a.startWatch(object : RemoteObserver {
                // A blocking queue lets the test wait for a report that may arrive on another
                // thread.
                override fun changed(directories: List<String>) = reports.put(directories)
            })
            File(drive, "docs/new.txt").writeText("new")
            // Waits up to ten seconds; a new file inside docs is reported as the folder path
            // /docs.
            assertTrue(reports.poll(10, TimeUnit.SECONDS)!!.contains("/docs"))
        }
    }

    @Test fun signOut() {
        File(drive, "a.txt").writeText("a")
        adapter().use { a ->
            val copy = File(a.open("/a.txt"))
            a.logout()
            // logout removes local copies and makes later calls fail as Unauthorized.
            assertFalse(copy.exists())
            assertThrows(FsException.Unauthorized::class.java) { a.ls("/") }
        }
    }

    @Test fun release() {
        val a = adapter()
        val b = adapter()
        a.startWatch(object : RemoteObserver {
            override fun changed(directories: List<String>) {}
        })
        a.close()
        // Freeing the native adapter stopped its watch and freed the observer's handle.
        assertEquals(0, FfiConverterTypeRemoteObserver.handleMap.size)
        // A closed adapter throws IllegalStateException rather than reaching native code.
        assertThrows(IllegalStateException::class.java) { a.ls("/") }
        // destroy accepts an adapter that is already closed alongside one that is not, and still
        // frees the second.
        Disposable.destroy(listOf(a, b))
        assertThrows(IllegalStateException::class.java) { b.ls("/") }
    }
}

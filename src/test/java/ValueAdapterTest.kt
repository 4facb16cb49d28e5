/*
 * Each test builds a ValueAdapter around one kind of value, sometimes with a second integer
 * argument, and checks the role that value selects only through public calls and the objects the
 * adapter hands back. failure() turns a thrown exception into a value, so refusals can be asserted
 * by type or message. ShadowLog and Robolectric's main looper let the tests check logging and
 * posted callbacks synchronously, without real threads or devices.
 */
import android.graphics.Bitmap
import android.media.Image
import android.os.Handler
import android.os.Looper
import android.util.SparseArray

import app.adapter.ItemHolder
import app.adapter.ValueAdapter
import app.adapter.WifiInfo

import audio.SoundRenderer

import cache.CacheRegistry
import cache.SimpleEntryKey

import collection.LongArrayList

import com.facebook.react.runtime.ReactInstance
import com.sun.net.httpserver.HttpServer

import concurrent.ResultCompleter

import datetime.EventTime

import expo.modules.imagemanipulator.ResizeOptions

import future.PendingResult

import futures.ChainedFuture
import futures.CombinedFuture

import imagepipeline.EncodedPicture

import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

import javax.inject.Provider

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import pipe.PipeStream

import references.RefHandle

import scanner.Email
import scanner.Phone

import state.MutableValue

import streams.StreamContext

import transport.SchemaStore

import vision.AddressData
import vision.BarcodeData

/** Each role of ValueAdapter through its public calls. */
@RunWith(RobolectricTestRunner::class)
class ValueAdapterTest {
    /**
     * Returns the exception the block throws, or null if it returns normally.
     */
    fun failure(block: () -> Any?) = runCatching(block).exceptionOrNull()

    @Test
    fun barcodeSectionsAreCopiedAndAbsentOnesAreNull() {
        val email = BarcodeData.Email("a@b.ch", "Hi", "Text")
        // Nulls mixed into the phone, email and address lists must be dropped by the copy, and a
        // null urls list must come back empty.
        val contact = BarcodeData.ContactInfo(
            BarcodeData.PersonName("Ann", null, "Muster"), "Org", "Dr", listOf(null, BarcodeData.Phone("123", 2)),
            listOf(email, null), null, listOf(AddressData(arrayOf("Street 1")), null),
        )
        // The start string passes unchanged into an EventTime, and the null end stays null.
        val event = BarcodeData.CalendarEvent("Meet", null, "Bern", BarcodeData.DateTime("20260101T1000"), null)
        val full = ValueAdapter(BarcodeData(rawValue = "raw", format = 256, wifi = BarcodeData.Wifi(2, "net", "pw"),
            email = email, contactInfo = contact, calendarEvent = event), 0)
        assertEquals("raw", full.getRawValue())
        assertEquals(256, full.getFormat())
        assertEquals(WifiInfo(2, "net", "pw"), full.getWifi())
        assertEquals(Email("a@b.ch", "Hi", "Text"), full.getEmail())
        val copied = full.getContactInfo()!!
        assertEquals("Muster", copied.name!!.last)
        assertEquals(listOf(Phone("123", 2)), copied.phones)
        assertEquals(1, copied.emails.size)
        assertEquals(emptyList<String>(), copied.urls)
        assertEquals(listOf("Street 1"), copied.addresses.single().addressLines!!.toList())
        assertEquals(EventTime("20260101T1000"), full.getCalendarEvent()!!.start)
        assertNull(full.getCalendarEvent()!!.end)
        // A BarcodeData with default values has every optional section absent, and each getter
        // gives null rather than an empty copy.
        val empty = ValueAdapter(BarcodeData(), 0)
        val sections = listOf(empty.getGeoPoint(), empty.getWifi(), empty.getEmail(), empty.getSms(),
            empty.getContactInfo(), empty.getPhone(), empty.getCalendarEvent(), empty.getDriverLicense(), empty.getUrlBookmark())
        assertTrue(sections.all { it == null })
    }

    @Test
    fun scanResultsCompleteAndOnlyTimeoutsFail() {
        val completer = ResultCompleter()
        val list = mutableListOf<Any?>("code")
        // The list is cleared after accept, yet the future still holds "code", so accept completes
        // with a copy and not with the caller's list.
        ValueAdapter(completer, 0).accept(list)
        list.clear()
        assertEquals(listOf("code"), completer.future.get())
        val empty = ResultCompleter()
        // Errors other than timeouts complete with an empty list instead of failing.
        ValueAdapter(empty, 0).onError(IOException())
        assertEquals(emptyList<Any>(), empty.future.get())
        val timedOut = ResultCompleter()
        ValueAdapter(timedOut, 0).onError(TimeoutException())
        // future.get wraps the failure, so the TimeoutException shows up as its cause.
        assertTrue(failure { timedOut.future.get() }!!.cause is TimeoutException)
        var closed = false
        // Around a CloseableHandle with 4, accept(null) followed by a timeout error leaves the
        // handle closed.
        val handle = ValueAdapter(object : core.CloseableHandle { override fun close() { closed = true } }, 4)
        handle.accept(null)
        handle.onError(TimeoutException())
        assertTrue(closed)
    }

    @Test
    fun networkResultTakesTheFirstOutcome() {
        // Port 0 lets the system choose a free port; the handler answers 204 with a length of -1,
        // which means no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        server.start()
        val client = OkHttpClient()
        try {
            val ok = PendingResult()
            val adapter = ValueAdapter(ok, 0)
            // enqueue uses the adapter as OkHttp's Callback; ok.get() blocks until the adapter has
            // passed on the response.
            client.newCall(Request.Builder().url("http://127.0.0.1:${server.address.port}/").build()).enqueue(adapter)
            assertEquals(204, (ok.get() as Response).code())
            // A later failure on the same adapter is ignored, and the first outcome stays.
            adapter.onFailure(client.newCall(Request.Builder().url("http://127.0.0.1/").build()), IOException())
            assertEquals(204, (ok.get() as Response).code())
        } finally {
            server.stop(0)
        }
        val failed = PendingResult()
        // The test expects this request to fail; the failure completes the result exceptionally,
        // and get() throws it as an ExecutionException.
        client.newCall(Request.Builder().url("http://127.0.0.1:1/").build()).enqueue(ValueAdapter(failed, 0))
        assertTrue(failure { failed.get() } is ExecutionException)
        val none = PendingResult()
        // A null response completes the result with null rather than failing.
        ValueAdapter(none, 0).onResponse(client.newCall(Request.Builder().url("http://127.0.0.1/").build()), null)
        assertNull(none.get())
    }

    @Test
    fun completerAttachesOnce() {
        val chained = ChainedFuture()
        // With a ChainedFuture and 17, setFutureResult stores the completer and returns a string
        // that names the future.
        val adapter = ValueAdapter(chained, 17)
        val completer = ResultCompleter()
        assertEquals("FutureChain[$chained]", adapter.setFutureResult(completer))
        assertSame(completer, chained.completer)
        // A second attempt throws with this exact message, so the completer can be attached only
        // once.
        assertEquals("The result can only set once!", failure { adapter.setFutureResult(completer) }!!.message)
        val combined = CombinedFuture()
        // A CombinedFuture with 0 takes the completer in the same way.
        ValueAdapter(combined, 0).setFutureResult(completer)
        assertSame(completer, combined.completer)
    }

    @Test
    fun planesAndResize() {
        val buffer = ByteBuffer.allocate(4)
        // An anonymous Plane supplies fixed strides; the adapter's getters ending in 2 pass them
        // through and return the same buffer instance.
        val plane = ValueAdapter(object : Image.Plane() {
            override fun getRowStride() = 8
            override fun getPixelStride() = 2
            override fun getBuffer() = buffer
        }, 0)
        assertEquals(listOf(8, 2), listOf(plane.getRowStride2(), plane.getPixelStride2()))
        assertSame(buffer, plane.getBuffer2())
        val source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
        // With one side given, the other keeps the 400x200 ratio: a width of 100 gives 100x50 and
        // a height of 100 gives 200x100. With both sides given the ratio is ignored, and with
        // neither the resize is refused.
        fun size(width: Int?, height: Int?) = ValueAdapter(ResizeOptions(width, height)).resize(source).let { it.width to it.height }
        assertEquals(100 to 50, size(100, null))
        assertEquals(200 to 100, size(null, 100))
        assertEquals(30 to 40, size(30, 40))
        assertTrue(failure { size(null, null) } is IllegalArgumentException)
    }

    @Test
    fun bundleIsReadFromAssetsOrAFile() {
        val instance = ReactInstance()
        val adapter = ValueAdapter(instance, 0)
        // The platform's own assets serve as the bundle here.
        val url = "assets://geoid_map/README.md"
        // The url becomes the context's sourceURL, and the asset's text, which is compared against
        // the same file read from the class path, becomes the script.
        adapter.loadScriptFromAssets(RuntimeEnvironment.getApplication().assets, url, false)
        assertEquals(url, instance.reactContext.sourceURL.get())
        assertEquals(javaClass.classLoader!!.getResource("assets/geoid_map/README.md")!!.readText(), instance.script)
        val file = File.createTempFile("bundle", ".js").apply { writeText("file();") }
        // A file load replaces both: sourceURL becomes the given url and script becomes the file's
        // content.
        adapter.loadScriptFromFile(file.path, "file://bundle", false)
        assertEquals("file://bundle" to "file();", instance.reactContext.sourceURL.get() to instance.script)
    }

    @Test
    fun eventStoreOpensANewDatabaseEachTime() {
        // The Provider supplies the application context that the store opens with.
        val adapter = ValueAdapter(Provider { RuntimeEnvironment.getApplication() }, 0)
        val store = adapter.get() as SchemaStore
        // get() builds a new SchemaStore on each call.
        assertNotSame(store, adapter.get())
        // The schema creates an "events" table, found here through sqlite_master; use closes the
        // cursor afterwards.
        store.writableDatabase.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", arrayOf("events")).use {
            assertEquals(1, it.count)
        }
    }

    @Test
    fun wrapPipesTheStreamWithTheAdaptersContext() {
        val context = StreamContext("download")
        // The wrapped stream must carry the adapter's context and still read the source's bytes,
        // here the single byte 7.
        val wrapped = ValueAdapter(context, 0).wrap(PipeStream(0, ByteArrayInputStream(byteArrayOf(7)), null)) as PipeStream
        assertSame(context, wrapped.context)
        assertEquals(7, wrapped.read())
    }

    @Test
    fun pictureCacheHandsOutClonesAndClosesWhatItDrops() {
        val released = mutableListOf<Any>()
        // Each picture wraps a RefHandle whose release callback records its bytes, so released
        // shows which underlying values were freed and in what order.
        fun picture(bytes: Any) = EncodedPicture(RefHandle(bytes) { released += it })
        // With 23 the adapter is a picture cache whose backing map is exposed as value.
        val cache = ValueAdapter(23)
        val map = cache.value as CacheRegistry
        val key = SimpleEntryKey("a")
        val kept = picture("A")
        map[key] = kept
        // retrieveEntry hands out a clone, so closing the clone frees nothing while the map's
        // entry lives.
        val clone = cache.retrieveEntry(key)!!
        assertNotSame(kept, clone)
        clone.close()
        assertTrue(released.isEmpty())
        // Putting a closed picture is refused.
        assertTrue(failure { cache.putEntry(key, clone) } is IllegalArgumentException)
        // A different picture put under a taken key leaves the map's entry in place but frees its
        // "A" bytes, while "other" is never freed; the next retrieveEntry then returns null and
        // drops the key.
        cache.putEntry(key, picture("other"))
        assertSame(kept, map[key])
        assertEquals(listOf<Any>("A"), released)
        assertNull(cache.retrieveEntry(key))
        assertFalse(map.containsKey(key))
        val shared = picture("B")
        map[key] = shared
        // Putting a clone of the stored picture also drops the key, and "B" never shows up among
        // the released values.
        cache.putEntry(key, EncodedPicture.cloneOrNull(shared)!!)
        assertFalse(map.containsKey(key))
        map[key] = picture("C")
        // removeEntry frees "C", and clearEntries then frees "D" and "E", so dropped entries are
        // always closed.
        cache.removeEntry(key)
        map[key] = picture("D")
        map[SimpleEntryKey("e")] = picture("E")
        cache.clearEntries()
        assertEquals(listOf<Any>("A", "C", "D", "E"), released)
        cache.logCount()
        // logCount logs the map's size under the ValueAdapter tag, which is zero after clearing.
        assertEquals("Count = 0", ShadowLog.getLogsForTag("ValueAdapter").last().msg)
    }

    @Test
    fun audioErrorIsLoggedAndPostedWhenThereIsAHandler() {
        val heard = mutableListOf<Exception>()
        val error = IllegalStateException("sink")
        // With a Handler the error is posted to the main looper; with none it is only logged. So
        // idle() delivers one error, while both calls log.
        ValueAdapter(SoundRenderer(SoundRenderer.EventDispatcher(Handler(Looper.getMainLooper())) { heard += it }), 0).reportError(error)
        ValueAdapter(SoundRenderer(SoundRenderer.EventDispatcher(null) { heard += it }), 0).reportError(error)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(error), heard)
        assertEquals(2, ShadowLog.getLogsForTag("MediaCodecAudioRenderer").size)
    }

    @Test
    fun listsAndState() {
        // A null or empty map gives null, and a non-empty one is kept.
        assertNull(ValueAdapter(null as LinkedHashMap<*, *>?).value)
        assertNull(ValueAdapter(LinkedHashMap<Any, Any>()).value)
        assertEquals(mapOf("k" to 1), ValueAdapter(linkedMapOf("k" to 1)).value)
        val input = longArrayOf(1, 2, 3)
        val list = ValueAdapter(input).value as LongArrayList
        // Changing the input after wrapping leaves the list alone, so the array was copied; only
        // the first count slots are compared, since content may hold more.
        input[0] = 9
        assertEquals(listOf(1L, 2L, 3L), list.content.take(list.count))
        // A null array gives a list whose content array has 16 slots.
        assertEquals(16, (ValueAdapter(null as LongArray?).value as LongArrayList).content.size)
        // Each bare integer here selects a new container of its own type, checked by class.
        assertTrue(ValueAdapter(24).value is CopyOnWriteArrayList<*>)
        assertEquals("SynchronizedRandomAccessList", ValueAdapter(19).value!!::class.java.simpleName)
        assertTrue(ValueAdapter(5).value is SparseArray<*>)
        // A StateObserver yields a MutableValue that holds false.
        assertEquals(MutableValue(false), ValueAdapter(object : observers.StateObserver {}).value)
        val indexer = ValueAdapter(object : app.adapter.ItemIndexSource {}, object : app.adapter.Indexer {
            override fun indexOf(item: Any?) = listOf("x", "y").indexOf(item)
        })
        // The indexer unwraps the ItemHolder to its wrapped "y" and asks the Indexer, which finds
        // it at index 1.
        assertEquals(1, indexer.indexOf(ItemHolder(ItemHolder.Wrapped("y"))))
    }
}

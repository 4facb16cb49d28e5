/*
 * Adapts one wrapped object to one of many callback, accessor and loader interfaces at a time:
 * each instance's role is chosen by the integer kind, and the untyped value field holds the object
 * that role works on. The constructors fix kind and usually fill value; every method then casts
 * value to the type its role needs, so calling a method of another role fails with
 * ClassCastException. Roles include scanned-barcode field access, camera plane access, completing
 * futures from network or list results, an entry cache of EncodedPicture references guarded by the
 * instance lock, React bundle loading, bitmap resizing and audio error reporting. Only accept,
 * onError and setFutureResult branch on kind; the other methods rely on value having the right
 * type.
 */
package app.adapter

import core.CloseableHandle
import core.ResultCallback

import audio.EventTask
import audio.SoundRenderer

import streams.StreamContext
import streams.StreamWrapper

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.media.Image
import android.os.Build
import android.util.SparseArray

import http.DataStream
import http.HttpResult
import http.ResponseCallback

import com.facebook.react.bridge.JSBundleLoaderDelegate
import com.facebook.react.runtime.ReactInstance

import expo.modules.imagemanipulator.ResizeOptions

import java.io.IOException
import java.nio.ByteBuffer
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeoutException

import javax.inject.Provider

import vision.AddressData
import vision.BarcodeData
import vision.StateChecks

import collection.LongArrayList
import collectionsupport.RuntimeChecks

import futures.ChainedFuture
import futures.CombinedFuture
import futures.FutureListener
import imaging.PlaneSource
import scanning.BarcodeSource
import factory.InstanceFactory
import concurrent.CompleterResolver
import concurrent.ResultCompleter
import render.ImageTransform
import support.Feature
import network.NetworkCall
import future.BaseFuture
import future.FailureHolder
import future.PendingResult
import pipe.PipeStream
import scanner.Address
import scanner.Bookmark
import scanner.Email
import scanner.GeoPoint
import scanner.License
import scanner.Phone
import shared.TaggedPair
import contacts.Contact
import contacts.PersonName
import events.CalendarEvent
import datetime.EventTime
import splash.LegacySplashHandler
import splash.ModernSplashHandler
import state.MutableValue
import observers.StateObserver
import cache.CacheRegistry
import cache.EntryKey
import cache.SimpleEntryKey
import imagepipeline.EncodedPicture
import references.RefHandle
import diagnostics.DebugLog
import mediautil.MediaLog
import transport.SchemaStore

import swissinvest.heypal.MainActivity

class ValueAdapter : ResponseCallback, Indexer, ResultCallback, FutureListener, PlaneSource, BarcodeSource, InstanceFactory, CompleterResolver, JSBundleLoaderDelegate, StreamWrapper, ImageTransform, Feature {


    /**
     * Sets only the role; value stays null until a caller assigns it through the public value
     * property.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * General constructor that pairs any backing object with any role number, for roles whose
     * methods cast value without further setup.
     */
    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    constructor(value: MainActivity) {
        kind = 22
        // On API level 31 or higher the splash handler is ModernSplashHandler, so API 30 gets
        // LegacySplashHandler; both receive the same activity.
        this.value = if (Build.VERSION.SDK_INT >= 31) {
            ModernSplashHandler(value)
        } else {
            LegacySplashHandler(value)
        }
    }

    constructor(value: ResizeOptions) {
        // Holds the options that resize reads its target width and height from.
        kind = 27
        this.value = value

    }

    constructor(listener: StateObserver) {
        kind = 28
        // The held state starts as false.
        value = MutableValue(false)
    }

    constructor(traceEvent: ItemIndexSource, value: Indexer) {
        kind = 2
        // Only the Indexer is kept; indexOf forwards to it after unwrapping each item.
        this.value = value
    }

    constructor(notNullInputMap: LinkedHashMap<*, *>?) {
        kind = 7
        // A null or empty map leaves value null rather than an empty map, so users of this
        // kind must handle null.
        val value: HashMap<Any?, Any?>? =
            if (notNullInputMap == null || notNullInputMap.isEmpty()) {
                null
            } else {
                // Copies the entries into a new HashMap whose initial capacity equals the entry
                // count, so later changes to the caller's map do not show in value; keys and
                // values themselves are shared, not copied.
                HashMap<Any?, Any?>(notNullInputMap.size).apply {
                    notNullInputMap.entries.forEach { (key, value) ->
                        this.put(
                            key,
                            value
                        )
                    }
                }
            }
        this.value = value
    }

    // Builds a long list holding a copy of the given values, or an empty one with room for 16.
    constructor(initialValues: LongArray?) {
        kind = 8
        // The copy is inserted at the list's current end, using the same steps as an
        // insert-at-index: make room, shift any tail, copy in, then grow count.
        initialValues.let { inputArray ->
            if (inputArray != null) {
                val initialValuesCopy = inputArray.copyOf()
                val values = LongArrayList(initialValuesCopy.size).apply {
                    val currentHeadIndex = this.count
                    // A negative count cannot be an insert position, so it is rejected before any
                    // array work.
                    if (currentHeadIndex < 0) {
                        RuntimeChecks.throwIndexOutOfBounds("")
                        throw NullPointerException()
                    }
                    if (initialValuesCopy.size != 0) {
                        val requiredCapacity = currentHeadIndex + initialValuesCopy.size
                        if (this.content.size < requiredCapacity) {
                            // Capacity grows to the larger of the needed size and 1.5 times the
                            // current size; for example, a backing array of 4 with count 0 and 10
                            // values grows to max(10, 6) = 10.
                            val newSize = maxOf(
                                requiredCapacity,
                                this.content.size * 3 / 2
                            )
                            this.content = this.content.copyOf(newSize)
                        }

                        val elementData = this.content
                        val tail = this.count
                        // Elements from the insert position to the old end move right by the
                        // inserted length to open a gap; head and tail are both read from count
                        // here, so the shift runs only when they differ.
                        if (currentHeadIndex != tail) {
                            val sourcePosition = currentHeadIndex
                            val destinationPosition = currentHeadIndex + initialValuesCopy.size

                            elementData.copyInto(
                                elementData,
                                destinationPosition,
                                sourcePosition,
                                tail
                            )
                        }

                        initialValuesCopy.copyInto(elementData, currentHeadIndex, 0, initialValuesCopy.size)
                        // Count grows by the number of inserted values only after they are in
                        // place.
                        this.count += initialValuesCopy.size
                    }
                }
                value = values
            } else {
                value = LongArrayList(16)
            }
        }

    }

    /**
     * For kind 4 the input only has to be null or a Void; every other kind treats it as a list and
     * completes the completer with a new ArrayList copy, so a non-list input fails the cast.
     */
    override fun accept(t: Any?) {
        when(kind) {
            4 -> run {
                t as Void?
                return@run
            }
            else -> {
                (value as ResultCompleter).complete(ArrayList(t as List<*>))
            }
        }
    }

    /**
     * No corner points or bounding box are supplied for a scanned code; both accessors return null
     * regardless of the wrapped data.
     */
    override fun getCorners(): Array<out Point?>? {
        return null
    }

    override fun getBounds(): Rect? {
        return null
    }

    /**
     * The accessors below read the wrapped BarcodeData; the nested ones copy a present sub-object
     * into the scanner's own type and return null when it is absent.
     */
    override fun getRawValue(): String? {
        return (value as BarcodeData).rawValue
    }

    override fun getDisplayValue(): String? {
        return (value as BarcodeData).displayValue
    }

    override fun getFormat(): Int {
        return (value as BarcodeData).format
    }

    override fun getData(): ByteArray? {
        return (value as BarcodeData).rawBytes
    }

    override fun getValueType(): Int {
        return (value as BarcodeData).valueType
    }

    override fun getGeoPoint(): GeoPoint? {
        return (value as BarcodeData).geoPoint?.let {
            GeoPoint(
                it.lat,
                it.lng
            )
        }
    }

    override fun getWifi(): WifiInfo? {
        return (value as BarcodeData).wifi?.let {
            WifiInfo(
                it.encryptionType,
                it.ssid,
                it.password
            )
        }
    }

    override fun getEmail(): Email? {
        return (value as BarcodeData).email?.let {
            Email(
                it.address,
                it.subject,
                it.body
            )
        }
    }

    override fun getSms(): TaggedPair? {
        // The message and phone number go into a TaggedPair with tag 1, in that order.
        return (value as BarcodeData).sms?.let {
            TaggedPair(
                1,
                it.message,
                it.phoneNumber
            )
        }
    }

    override fun getContactInfo(): Contact? {
        // A contact is built only when contactInfo is present; inside it, a missing name stays
        // null while missing lists become empty ones.
        return (value as BarcodeData).contactInfo?.let { data ->
            val name: PersonName? = data.name?.let { personName ->
                PersonName(
                    14,
                    personName.firstName,
                    personName.middleName,
                    personName.lastName
                )
            }

            val organization: String? = data.organization
            val title: String? = data.title
            
            // Null entries in the phone, email and address lists are skipped, so the result lists
            // can be shorter than the source arrays.
            val phones: ArrayList<Phone> = ArrayList<Phone>().also { resultList ->
                data.phones?.forEach { entry ->
                    entry?.let {
                        resultList.add(Phone(
                            it.number, it.type
                        ))
                    }
                }
            }

            val emails: ArrayList<Email> = ArrayList<Email>().also { resultList ->
                data.emails?.forEach { entry ->
                    entry?.let {
                        resultList.add(Email(it.address, it.subject, it.body))
                    }
                }
            }

            val urls = data.urls

            val addresses = ArrayList<Address>().also { resultList ->
                data.addresses?.forEach { entry: AddressData? ->
                    entry?.let {
                        resultList.add(Address(it.addressLines))
                    }
                }
            }

            // A null url array becomes an empty list, so Contact always receives non-null lists.
            Contact(name, organization, title, phones, emails, if (urls != null) urls.asList() else ArrayList<String>(), addresses)
        }
    }

    override fun getPhone(): Phone? {
        return (value as BarcodeData).phone?.let{
            Phone(
                it.number,
                it.type
            )
        }
    }

    override fun getCalendarEvent(): CalendarEvent? {
        return (value as BarcodeData).calendarEvent?.let {
            // Start and end are converted independently, so an event can have either time without
            // the other.
            CalendarEvent(
                it.summary,
                it.description,
                it.location,
                if(it.start == null) null else EventTime(it.start.rawValue),
                if(it.end != null) EventTime(it.end.rawValue) else null
            )
        }
    }

    override fun getDriverLicense(): License? {
        return (value as BarcodeData).driverLicense?.let{
            // Fields are passed by position; this order must match the License constructor's
            // parameter order.
            License(
                it.firstName,
                it.middleName,
                it.lastName,
                it.addressStreet,
                it.addressCity,
                it.addressState,
                it.licenseNumber,
                it.issueDate,
                it.birthDate
            )
        }
    }

    override fun getUrlBookmark(): Bookmark? {
        return (value as BarcodeData).urlBookmark?.let{
            Bookmark(
                it.url
            )
        }
    }

    override fun onFailure(call: NetworkCall, e: IOException) {
        val future = value as PendingResult
        val failure = FailureHolder(e)
        // The compare-and-set from null lets only the first outcome be stored; a later failure or
        // response for the same future changes nothing and does not complete it again.
        if (BaseFuture.valueUpdater.compareAndSetValue(
                future,
                null,
                failure
            )
        ) {
            BaseFuture.complete(
                future,
                false
            )
        }
    }

    override fun onResponse(call: NetworkCall, response: HttpResult?) {
        val future = value as PendingResult
        // A null response is stored as the NULL_VALUE marker, because a null slot is what the
        // compare-and-set treats as still pending.
        val outcome: Any? = response ?: BaseFuture.NULL_VALUE
        if (BaseFuture.valueUpdater.compareAndSetValue(
                future,
                null,
                outcome
            )
        ) {
            BaseFuture.complete(
                future,
                false
            )
        }
    }

    override fun onError(e: Throwable) {
        // For kind 4 any error just closes the held handle; other kinds fail the completer only on
        // a timeout and otherwise complete it with an empty list, e.g. an IOException yields an
        // empty result rather than a failure.
        when(kind) {
            4 -> (value as CloseableHandle).close()
            else -> {
                val completer = value as ResultCompleter
                if (e is TimeoutException) {
                    completer.fail(e)
                } else {
                    completer.complete(emptyList<Any?>())
                }
            }
        }

    }

    /**
     * The three plane accessors pass through the wrapped Image.Plane's row stride, buffer and
     * pixel stride.
     */
    override fun getRowStride2(): Int {
        return (value as Image.Plane).rowStride
    }

    override fun getBuffer2(): ByteBuffer? {
        return (value as Image.Plane).buffer
    }

    override fun getPixelStride2(): Int {
        return (value as Image.Plane).pixelStride
    }

    // A missing dimension is derived from the source's aspect ratio.
    override fun resize(source: Bitmap): Bitmap {
        val aspectRatio = source.width.toDouble() / source.height.toDouble()
        val resizeOptionsWrapper = value as ResizeOptions
        val widthNotNull = resizeOptionsWrapper.width
        val heightNotNull = resizeOptionsWrapper.height

        val (newWidth, newHeight) = when {
            widthNotNull != null -> {
                val width = widthNotNull
                // The double result is truncated toward zero; for a 400x300 source (ratio 1.333)
                // and width 150, the height is 112.5, giving 112.
                val height = (width / aspectRatio).toInt()
                width to height
            }
            else -> 0 to 0
        }
        val width = if (heightNotNull != null) {
            val height = heightNotNull
            // A zero newWidth means no width was given, so width comes from the height; for a
            // 400x200 source (ratio 2.0) and height 90, the width is 180.
            newWidth.takeIf { it != 0 } ?: (height * aspectRatio).toInt()
        } else {
            newWidth
        }
        // When both sizes are given, both are used as they are and the aspect ratio is not kept,
        // e.g. 100x80 for a 400x200 source.
        val height = heightNotNull ?: newHeight
        val newBitmap = Bitmap.createScaledBitmap(source, width, height, true)

        return newBitmap
    }

    override fun loadScriptFromAssets(assets: AssetManager, sourceURL: String, value: Boolean) {
        val reactInstance = this.value as ReactInstance
        // The source URL is recorded on the React context before the bundle loads.
        reactInstance.reactContext.sourceURL.set(sourceURL)
        ReactInstance.loadJSBundleFromAssets(reactInstance, assets, sourceURL)
    }

    override fun loadScriptFromFile(fileName: String, sourceURL: String, value: Boolean) {
        val reactInstance = this.value as ReactInstance
        reactInstance.reactContext.sourceURL.set(sourceURL)
        ReactInstance.loadJSBundleFromFile(reactInstance, fileName, sourceURL)
    }

    override fun loadSplitBundleFromFile(fileName: String, sourceURL: String) {
        // Split bundles load without changing the context's recorded source URL.
        ReactInstance.loadJSBundleFromFile(value as ReactInstance, fileName, sourceURL)
    }

    override fun setSourceURLs(deviceURL: String, remoteURL: String) {
        val reactInstance = value as ReactInstance
        // Only the device URL is recorded; the remote URL is not stored.
        reactInstance.reactContext.sourceURL.set(deviceURL)
    }

    override fun get(): Any? {
        // The application context comes from the wrapped Provider and may be null; the store is
        // created with the current schema version and a fixed name.
        val applicationContext = (value as Provider<*>).get() as Context?
        return SchemaStore.schemaVersion.let { SchemaStore(it, applicationContext, "com.google.android.datatransport.events") }
    }

    override fun wrap(query: PipeStream): DataStream? {
        // Wraps the query in a new PipeStream tagged 1 that shares the held StreamContext.
        return PipeStream(1, query, value as StreamContext)
    }

    fun removeEntry(element1: EntryKey) {
        var deletedValue: EncodedPicture? = null
        synchronized(this) {
            // Removal happens under the instance lock, but detach and close run after the lock is
            // released, so their work never blocks other cache calls.
            deletedValue = (value as HashMap<Any, EncodedPicture?>).remove(element1)
        }
        if (deletedValue == null) {
            return
        }

        try {
            // The finally block closes the removed picture even if detach throws.
            deletedValue?.detach()
        } finally {
            deletedValue?.close()
        }
    }

    @Synchronized
    fun retrieveEntry(cacheKey: SimpleEntryKey): EncodedPicture? {
        // Runs with both the instance lock and the entry's own lock held; a valid entry is
        // returned as a clone the caller must close, while an invalid one is removed and logged
        // and null is returned.
        val ref = (value as HashMap<Any, EncodedPicture?>)[cacheKey]
        if (ref != null) {
            synchronized(ref) {
                if (EncodedPicture.isValid(ref)) {
                    return EncodedPicture.cloneOrNull(ref)
                }
                (value as HashMap<Any, EncodedPicture?>).remove(cacheKey)
                DebugLog.warn(
                    ValueAdapter::class.java,
                    "Found closed reference %d for key %s (%d)",
                    arrayOf<Any?>(
                        System.identityHashCode(ref),
                        cacheKey.key,
                        System.identityHashCode(cacheKey)
                    )
                )
            }
            return null
        }
        return ref
    }

    @Synchronized
    fun putEntry(key: EntryKey, result: EncodedPicture) {
        // Only a valid picture is accepted; an invalid one causes IllegalArgumentException before
        // the map is read.
        if (!EncodedPicture.isValid(result)) {
            throw IllegalArgumentException()
        }
        val oldRef = (value as HashMap<Any, EncodedPicture?>)[key]
        if (oldRef == null) {
            return
        }
        // Every byte-reference clone taken here is closed on each path: in the catch before
        // rethrowing, in the same-bytes branch, or by closeSafely at the end, which also accepts
        // the null clones.
        val oldValueRef = RefHandle.cloneOrNull(oldRef.bytesRef)
        val newValueRef = RefHandle.cloneOrNull(result.bytesRef)
        if (oldValueRef != null && newValueRef != null) {
            val sameValue: Boolean
            try {
                // Uses identity (===) on the underlying byte objects, so equal but distinct
                // buffers count as different.
                sameValue = oldValueRef.get() === newValueRef.get()
                if (sameValue) {
                    (value as HashMap<Any, EncodedPicture?>).remove(key)
                }
            } catch (e: Throwable) {
                newValueRef.close()
                oldValueRef.close()
                oldRef.close()
                throw e
            }
            if (sameValue) {
                newValueRef.close()
                oldValueRef.close()
                oldRef.close()
                logCount()
                return
            }
        }
        RefHandle.closeSafely(newValueRef)
        RefHandle.closeSafely(oldValueRef)
        oldRef.close()
    }

    fun clearEntries() {
        val oldRefs: List<EncodedPicture?>
        synchronized(this) {
            // Values are copied out and the map cleared under the lock, then closed outside it;
            // null values are skipped.
            oldRefs = ArrayList((value as HashMap<Any, EncodedPicture?>).values)
            (value as HashMap<Any, EncodedPicture?>).clear()
        }
        for (ref in oldRefs) {
            ref?.close()
        }
    }

    @Synchronized
    fun logCount() {
        DebugLog.trace(
            "Count = %d",
            (value as HashMap<Any, EncodedPicture?>).size,
            ValueAdapter::class.java
        )

    }

    fun reportError(e: java.lang.Exception) {
        MediaLog.error("MediaCodecAudioRenderer", "Audio sink error", e)
        val obj = (value as SoundRenderer).eventDispatcher
        val handler = obj.handler
        // The error is always logged; the EventTask with code 5 is posted only when the dispatcher
        // has a handler.
        handler?.post(EventTask(obj, e, 5))
    }

    override fun setFutureResult(
        input: ResultCompleter?
    ): Any? {
        // Kind 17 attaches the completer to a ChainedFuture and every other kind to a
        // CombinedFuture; in both cases the check is given the condition that no completer is set
        // yet, and the returned string only describes the future.
        when (this.kind) {
            17 -> {
                val future = value as ChainedFuture
                StateChecks.check("The result can only set once!", future.completer == null)
                future.completer = input
                return "FutureChain[$future]"
            }
            else -> {
                val future = value as CombinedFuture
                StateChecks.check("The result can only set once!", future.completer == null)
                future.completer = input
                return "ListFuture[" + this + "]"
            }
        }
    }

    override fun indexOf(item: Any?): Int {
        // The item must be an ItemHolder; its unwrapped item is looked up in the wrapped Indexer.
        return (value as Indexer).indexOf((item as ItemHolder).item.unwrap())
    }

    fun logState(string: String) {
        DebugLog.debug("BridgelessReact", string)
    }


    // Selects which of the implemented roles this instance serves.
    val kind: Int

    /**
     * Untyped backing object for the current role; its runtime type must match the cast used by
     * whichever method is called, and being a public var it can be replaced after construction.
     */
    var value: Any? = null


    constructor(kind: Int) {
        this.kind = kind
        // Picks a default backing object by role: 23 gets a CacheRegistry, 24 a
        // CopyOnWriteArrayList, 19 a synchronized ArrayList, and any other number a SparseArray.
        value = when (kind) {
                23 -> CacheRegistry()
                24 -> CopyOnWriteArrayList<Any>()
                19-> Collections.synchronizedList(ArrayList<Any?>())
                else -> SparseArray<Any>()
            }
        }
}

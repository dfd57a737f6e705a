/*
 * Detects screenshots and screen recording for a React Native module and reports both to
 * JavaScript as GaldaVioListener events. Host lifecycle callbacks drive the work: resume
 * starts the display monitor and, if JavaScript asked for it, registers a capture listener, while
 * pause and destroy tear both down. On API 34 and above the listener is an activity screen capture
 * callback found by reflection; below that it is a MediaStore content observer that needs image
 * read permission. State changes go through runOnMain, which runs them on the UI thread and skips
 * them once the module is disposed.
 */
package com.galdavio

import android.app.Activity
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.UiThreadUtil
import java.lang.ref.WeakReference
import java.lang.reflect.Method

open class GaldaVioLifecycleListener(
    private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext), LifecycleEventListener {
    /**
     * Gates both registration and emission, so a capture reported while paused is dropped.
     */
    private var isResumed = false
    /**
     * Records what JavaScript asked for and survives pause, so onHostResume can register again
     * without a new request.
     */
    private var captureListenerRequested = false
    /**
     * Held weakly so a finished activity is not kept alive; also used to skip registering twice on
     * the same activity.
     */
    private var registeredActivity: WeakReference<Activity>? = null
    /**
     * Reused across registrations and cleared only in invalidate.
     */
    private var screenCaptureCallback: Any? = null
    private var unregisterScreenCaptureCallback: Method? = null
    private var contentObserver: ContentObserver? = null
    /**
     * Volatile because invalidate sets it on the calling thread while UI-thread blocks and
     * observer callbacks read it.
     */
    @Volatile
    protected var isDisposed = false
        private set
    protected val displayMonitor = DisplayMonitor(reactContext, ::getReactCurrentActivity) { recording ->
        if (!isDisposed) EventEmitter.shared.emit(reactContext, "GaldaVioListener", if (recording) CaptureEventType.RECORD_DETECTED_START.ordinal else CaptureEventType.RECORD_DETECTED_END.ordinal)
    }

    init {
        // Pairs with removeLifecycleEventListener in invalidate.
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName() = "GaldaVio"

    protected fun getReactCurrentActivity(): Activity? = ActivityProvider.shared.currentActivity(reactContext)
    /**
     * On API 34+ this turns false once the registered activity is garbage collected, even with no
     * unregister call.
     */
    fun hasScreenCaptureListener(): Boolean = registeredActivity?.get() != null || contentObserver != null
    fun hasScreenRecordListener(): Boolean = displayMonitor.isRecording

    /**
     * The disposal check runs when the block executes, so work queued before invalidate becomes a
     * no-op.
     */
    private fun runOnMain(block: () -> Unit) = UiThreadUtil.runOnUiThread { if (!isDisposed) block() }

    fun addScreenCaptureListener() = runOnMain {
        captureListenerRequested = true
        // When paused, registration waits for onHostResume.
        if (isResumed) registerCaptureListener()
    }

    fun removeScreenCaptureListener() = runOnMain {
        captureListenerRequested = false
        unregisterCaptureListener()
    }

    private fun registerCaptureListener() {
        // With no current activity nothing registers, but the request flag stays set so the next
        // resume retries.
        val activity = getReactCurrentActivity() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // A different activity has its old callback removed first, keeping one live
            // registration.
            if (registeredActivity?.get() === activity) return
            unregisterCaptureListener()
            // The screen capture callback API is reached through reflection.
            try {
                val api = ScreenCaptureReflection.shared
                // If either method is missing the code returns quietly and nothing is registered.
                val register = api.findMethod(activity.javaClass, "registerScreenCaptureCallback") ?: return
                val unregister = api.findMethod(activity.javaClass, "unregisterScreenCaptureCallback") ?: return
                val callback = screenCaptureCallback ?: api.createCallback {
                    // All three flags are checked when the callback fires, because it can fire
                    // between pause and unregistration.
                    if (!isDisposed && isResumed && captureListenerRequested) EventEmitter.shared.emit(reactContext, "GaldaVioListener", CaptureEventType.CAPTURE_DETECTED.ordinal)
                }?.also { screenCaptureCallback = it } ?: return
                register.invoke(activity, MainExecutors.shared.executor(), callback)
                // Stored only after invoke succeeds, so a failed register leaves nothing to
                // unregister.
                registeredActivity = WeakReference(activity)
                unregisterScreenCaptureCallback = unregister
            } catch (error: Exception) {
                Log.e("GaldaVio", "Unable to register screen capture callback", error)
            }
            return
        }
        // Allows one observer at most; without permission nothing registers and no permission is
        // requested here.
        if (contentObserver != null || !checkStoragePermission()) return
        val observer = object : ContentObserver(MainExecutors.shared.handler()) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                if (isDisposed || !isResumed || !captureListenerRequested || uri == null) return
                try {
                    // An event is sent only when the URI passes both MediaInspector checks.
                    if (MediaInspector.shared.isScreenshotUri(uri) && MediaInspector.shared.isCapturedBy(reactContext, uri)) {
                        EventEmitter.shared.emit(reactContext, "GaldaVioListener", CaptureEventType.CAPTURE_DETECTED.ordinal)
                    }
                } catch (error: Exception) {
                    Log.e("GaldaVio", "Unable to inspect screenshot", error)
                }
            }
        }
        try {
            // Descendant notifications are on so changes under individual image URIs reach
            // onChange.
            reactContext.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
            contentObserver = observer
        } catch (error: Exception) {
            Log.e("GaldaVio", "Unable to register screenshot observer", error)
        }
    }

    private fun unregisterCaptureListener() {
        try {
            registeredActivity?.get()?.let { activity -> try { unregisterScreenCaptureCallback?.invoke(activity, screenCaptureCallback) } catch (error: Exception) { Log.e("GaldaVio", "Unable to unregister screen capture callback", error) } }
        } finally {
            registeredActivity = null
            unregisterScreenCaptureCallback = null
        }
        contentObserver?.let { try { reactContext.contentResolver.unregisterContentObserver(it) } catch (error: Exception) { Log.e("GaldaVio", "Unable to unregister screenshot observer", error) } finally { contentObserver = null } }
    }

    /**
     * API 34+ uses the callback path, which needs no storage permission, so it reports true.
     */
    fun checkStoragePermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE || ContextCompat.checkSelfPermission(reactContext, StoragePermissions.shared.imagesPermission()) == PackageManager.PERMISSION_GRANTED

    fun requestStoragePermission(): Boolean {
        val granted = checkStoragePermission()
        // Prompts with request code 1 (only below API 34, where checkStoragePermission can be
        // false), and returns the status from before any prompt.
        if (!granted) getReactCurrentActivity()?.let { ActivityCompat.requestPermissions(it, arrayOf(StoragePermissions.shared.imagesPermission()), 1) }
        return granted
    }

    override fun onHostResume() = runOnMain {
        isResumed = true
        displayMonitor.start()
        if (captureListenerRequested) registerCaptureListener()
    }

    override fun onHostPause() = runOnMain {
        isResumed = false
        // The capture listener is removed before the display monitor stops.
        unregisterCaptureListener()
        displayMonitor.stop()
    }

    override fun onHostDestroy() = onHostPause()

    override fun invalidate() {
        // Set before posting cleanup so queued runOnMain work is skipped; the cleanup block
        // bypasses runOnMain and still runs.
        isDisposed = true
        UiThreadUtil.runOnUiThread {
            reactContext.removeLifecycleEventListener(this)
            unregisterCaptureListener()
            screenCaptureCallback = null
            displayMonitor.release()
        }
        super.invalidate()
    }
}

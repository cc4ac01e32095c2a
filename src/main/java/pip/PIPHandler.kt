/*
 * Bridges Dart method calls to a picture-in-picture view of a live room. Each call enters through
 * onMethodCall, where merge parses the raw arguments into PIPChannelData. show then either enters
 * the system mode or builds a fresh floating window, while refresh rebuilds the cells in the
 * current one and animates it. The inSystemPip flag is set by show and cleared by the lifecycle
 * callbacks or STOP_PIP, and it decides whether a resume or stop means returning to the live or
 * closing it. TRTC views started in fill are tracked in remoteViews, so every rebuild or close
 * stops them first.
 */
package pip

import android.app.Activity
import android.app.Application
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Rational
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.net.URL
import kotlin.math.abs
import kotlin.math.roundToInt
import pip.models.PIPChannelData
import pip.models.PIPChannelResult
import unnamed.FloatingWindowAnimHelper
import unnamed.PIPChannelMethods
import utils.SystemUtils

/**
 * Picture-in-picture of the live room. With "oa" the system's PiP shows the activity; otherwise a
 * floating window inside the app shows one cell per video (TRTC remote view, placeholder, remind
 * text) and the buttons. The window is dragged to either screen edge; a tap returns to the live.
 * Later calls merge their arguments into the ones of enablePIP.
 */
class PIPHandler(private val channel: MethodChannel?, private val activity: Activity) : MethodChannel.MethodCallHandler {
    /**
     * Raw arguments of the last successful parse. Update and position calls merge onto these,
     * START_PIP starts from an empty map, and dropped rewrites the "to" key.
     */
    private var arguments = HashMap<String, Any?>()
    /**
     * Null until the first parse succeeds; after that a failed parse keeps the previous value.
     */
    private var data: PIPChannelData? = null
    /**
     * Attached under android.R.id.content; null while nothing is shown or while the system mode is
     * in use.
     */
    private var window: FrameLayout? = null
    /**
     * True only from a successful enterPictureInPictureMode until the resume, stop or STOP_PIP
     * that ends it.
     */
    private var inSystemPip = false
    /**
     * Each (user, stream type) pair passed to startRemoteView, so stopRemoteViews stops exactly
     * those.
     */
    private val remoteViews = mutableListOf<Pair<String, Int>>()
    private val trtc = TRTCCloud.sharedInstance(activity.applicationContext)

    init {
        // Registered on the application, so callbacks arrive for every activity; each one checks
        // for this handler's own activity.
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(a: Activity) {
                // Back from the system's PiP window to the full screen.
                if (a === activity && inSystemPip && !activity.isInPictureInPictureMode) {
                    // Cleared before gotoLive so a later resume does not navigate again.
                    inSystemPip = false
                    gotoLive()
                }
            }

            override fun onActivityStopped(a: Activity) {
                // The system's PiP window was closed.
                if (a === activity && inSystemPip) {
                    inSystemPip = false
                    channel?.invokeMethod(PIPChannelMethods.CLOSE_LIVE.value, data?.liveID)
                }
            }

            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {
                if (a === activity) {
                    // Unregistering here keeps the application from holding this handler once its
                    // activity is destroyed.
                    activity.application.unregisterActivityLifecycleCallbacks(this)
                }
            }
        })
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each branch yields a success flag, which becomes a PIPChannelResult map at the end.
        val done = when (call.method) {
            PIPChannelMethods.IS_PIP_SUPPORTED.value -> {
                // Answers with a plain Boolean rather than a result map, and returns early so no
                // second result is sent.
                result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    activity.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE))
                return
            }
            // The empty base drops keys from an earlier session; because of &&, show runs only
            // after a successful parse.
            PIPChannelMethods.START_PIP.value -> merge(call, HashMap()) && show()
            // refresh(false) keeps the window where it is; refresh(true) moves it to the newly
            // computed target rect.
            PIPChannelMethods.UPDATE_PIP.value, PIPChannelMethods.PIP_REMIND.value -> merge(call, arguments) && refresh(false)
            PIPChannelMethods.AVOID_PIP_POSITION_CONFLICT.value -> merge(call, arguments) && refresh(true)
            PIPChannelMethods.UPDATE_PIP_TARGET_SIZE.value -> {
                val size = call.argument<String>("vs")
                val data = data
                if (size == null || data == null) false else {
                    data.setRawVideoSize(size)
                    // Also stored in arguments, so later merges and dropped parse with the new
                    // size.
                    arguments["vs"] = size
                    refresh(true)
                }
            }
            PIPChannelMethods.HIDE_PIP.value -> {
                // Only hides the window: the remote views keep running until STOP_PIP or the next
                // START_PIP closes it.
                window?.visibility = View.GONE
                true
            }
            PIPChannelMethods.STOP_PIP.value -> {
                close()
                // Cleared so the lifecycle callbacks stop treating a later resume or stop as
                // leaving the system mode.
                inSystemPip = false
                true
            }
            // The iOS-only names, and pipButtonClick, which only Dart handles.
            else -> true
        }
        result.success((if (done) PIPChannelResult.success() else PIPChannelResult.fail()).toMap())
    }

    /** Parses [base] plus the call's arguments; keeps the last good data when that fails. */
    private fun merge(call: MethodCall, base: HashMap<String, Any?>): Boolean {
        // A copy, so a failed parse leaves base untouched.
        val merged = HashMap(base)
        (call.arguments as? Map<*, *>)?.forEach { (key, value) -> merged[key as String] = value }
        // Returns before arguments is replaced, so data and arguments stay in step.
        data = PIPChannelData.parseChannelData(merged) ?: return false
        arguments = merged
        return true
    }

    private fun show(): Boolean {
        val data = data ?: return false
        // Removes any earlier window and its streams, so repeated START_PIP calls do not stack
        // windows.
        close()
        if (data.outOfApp) {
            // Below API 26, or when the system refuses or throws, the flag stays false and
            // START_PIP reports failure.
            inSystemPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                try {
                    activity.enterPictureInPictureMode(systemParams(data))
                } catch (e: RuntimeException) {
                    false
                }
            return inSystemPip
        }
        val window = FrameLayout(activity)
        this.window = window
        (activity.findViewById<ViewGroup>(android.R.id.content)).addView(window, FrameLayout.LayoutParams(0, 0))
        fill(window, data)
        drag(window)
        // Grows from sourceRect when it has area; otherwise it starts at the target and appears in
        // place.
        animate(window, data.sourceRect.takeUnless { it.isEmpty } ?: data.toggleAnimTargetRect, data.toggleAnimTargetRect)
        return true
    }

    private fun systemParams(data: PIPChannelData): PictureInPictureParams =
        PictureInPictureParams.Builder()
            .setAspectRatio(Rational(data.videoSize.width, data.videoSize.height))
            .setSourceRectHint(data.sourceRect)
            .build()

    /** Shows the new data: in place, or with [move] at its target rect. */
    private fun refresh(move: Boolean): Boolean {
        // Non-null here: every caller has just merged successfully or checked data itself.
        val data = data!!
        if (inSystemPip && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.setPictureInPictureParams(systemParams(data))
        }
        // In the system mode there is no floating window, and the call still counts as a success.
        val window = window ?: return true
        fill(window, data)
        val target = Rect(data.toggleAnimTargetRect)
        if (!move) {
            // Keeps the current corner and takes only the new size. For example, a window at
            // (40,300) with target (700,100,900,400) animates to (40,300,240,600).
            target.offsetTo(window.x.toInt(), window.y.toInt())
        }
        animate(window, Rect(window.x.toInt(), window.y.toInt(), (window.x + window.width).toInt(), (window.y + window.height).toInt()), target)
        return true
    }

    private fun fill(window: FrameLayout, data: PIPChannelData) {
        // Streams are stopped before their views go, and each rebuild starts every remote view
        // anew.
        stopRemoteViews()
        window.removeAllViews()
        window.setBackgroundColor(Color.BLACK)
        val row = LinearLayout(activity)
        window.addView(row)
        for (video in data.videos) {
            val cell = FrameLayout(activity)
            // Only a video entry with an owner gets a TRTC view; audio entries get just the
            // placeholder.
            if (!video.isAudio && video.ownerID != null) {
                val view = TXCloudVideoView(activity)
                cell.addView(view)
                trtc.startRemoteView(video.ownerID, video.streamType, view)
                remoteViews.add(video.ownerID to video.streamType)
            }
            // No frame arrives before the stream runs, so a stuck-placeholder shows from the start.
            if (video.isAudio || video.showPlaceholderWhileStuck) {
                // Added after the video view, so it covers the video in the FrameLayout.
                cell.addView(image(video.placeholder).apply { setBackgroundColor(Color.DKGRAY) })
            }
            video.remind?.let { cell.addView(text(it), FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)) }
            // Cells of videoSize sit side by side in a horizontal row.
            row.addView(cell, LinearLayout.LayoutParams(data.videoSize.width, data.videoSize.height))
        }
        data.statusText?.let { window.addView(text(it), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
        for (button in data.buttons) {
            val at = button.position
            val size = button.iconSize
            val view = image(button.icon)
            // Positions are in dp. The padding centres the icon: a 40 dp slot with a 24 dp icon
            // gets 8 dp of padding per side.
            val padX = SystemUtils.toPixels(at.width() - size.width) / 2
            val padY = SystemUtils.toPixels(at.height() - size.height) / 2
            view.setPadding(padX, padY, padX, padY)
            view.setOnClickListener { channel?.invokeMethod(PIPChannelMethods.TAP_PIP_BUTTON.value, button.id) }
            window.addView(view, FrameLayout.LayoutParams(SystemUtils.toPixels(at.width()), SystemUtils.toPixels(at.height())).apply {
                leftMargin = SystemUtils.toPixels(at.left)
                topMargin = SystemUtils.toPixels(at.top)
            })
        }
    }

    private fun drag(window: View) {
        // Movement within the system touch slop counts as a tap, not a drag.
        val slop = ViewConfiguration.get(activity).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0f
        var startY = 0f
        var moved = false
        window.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = view.x
                    startY = view.y
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Once the finger passes the slop, moved stays true for the rest of the
                    // gesture, even if the finger comes back.
                    moved = moved || abs(event.rawX - downX) > slop || abs(event.rawY - downY) > slop
                    if (moved) {
                        view.x = startX + event.rawX - downX
                        view.y = startY + event.rawY - downY
                    }
                }
                // A drag snaps to an edge and a tap goes back to the live; ACTION_CANCEL leaves
                // the window where it is.
                MotionEvent.ACTION_UP -> if (moved) dropped(view) else gotoLive()
            }
            true
        }
    }

    /** Snaps the dropped window to the nearer edge as toggleAnimTargetRect does, and tells Dart. */
    private fun dropped(window: View) {
        // Parsing with the drop point in dp as "to" lets PIPChannelData compute the snapped
        // toggleAnimTargetRect.
        val merged = HashMap(arguments)
        merged["to"] = "${dp(window.x)},${dp(window.y)}"
        // If parsing fails, the window stays where it was dropped and Dart is not told.
        val data = PIPChannelData.parseChannelData(merged) ?: return
        this.data = data
        val target = data.toggleAnimTargetRect
        // The stored "to" becomes the snapped corner in dp, so later merges keep the snapped
        // position.
        arguments = merged.apply { this["to"] = "${dp(target.left.toFloat())},${dp(target.top.toFloat())}" }
        animate(window, Rect(window.x.toInt(), window.y.toInt(), (window.x + window.width).toInt(), (window.y + window.height).toInt()), target)
        // Dart gets the snapped position, not the raw drop point.
        channel?.invokeMethod(PIPChannelMethods.ON_PIP_POSITION_CHANGE.value, mapOf("to" to arguments["to"]))
    }

    /** Back to the live room through MainActivity's intent. */
    private fun gotoLive() {
        val liveID = data?.liveID ?: return
        // SINGLE_TOP on the activity's own class reuses the instance when it is on top instead of
        // stacking a copy.
        activity.startActivity(
            Intent(activity, activity.javaClass)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("gotoLive", true)
                .putExtra("id", liveID)
        )
    }

    private fun animate(window: View, from: Rect, to: Rect) {
        FloatingWindowAnimHelper.createAnimator { f ->
            fun mix(a: Int, b: Int) = (a + (b - a) * f).roundToInt()
            // Reassigning layoutParams requests a new layout, so every frame resizes the window.
            window.layoutParams = window.layoutParams.apply {
                width = mix(from.width(), to.width())
                height = mix(from.height(), to.height())
            }
            window.x = mix(from.left, to.left).toFloat()
            window.y = mix(from.top, to.top).toFloat()
        }.start()
    }

    private fun close() {
        stopRemoteViews()
        window?.let { (it.parent as? ViewGroup)?.removeView(it) }
        window = null
    }

    private fun stopRemoteViews() {
        remoteViews.forEach { (user, streamType) -> trtc.stopRemoteView(user, streamType) }
        remoteViews.clear()
    }

    private fun text(value: String) = TextView(activity).apply {
        text = value
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        textSize = 11f
        gravity = Gravity.CENTER
    }

    /** An image from a URL or a file path, fetched on a worker thread. */
    private fun image(source: String?) = ImageView(activity).also { view ->
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        // With no source, the image view stays empty.
        if (source.isNullOrEmpty()) return@also
        Thread {
            val bitmap = try {
                // A leading slash means a file path and anything else is opened as a URL; any
                // failure yields a null bitmap.
                if (source.startsWith("/")) BitmapFactory.decodeFile(File(source).path)
                else URL(source).openStream().use(BitmapFactory::decodeStream)
            } catch (e: Exception) {
                null
            }
            // Views may only be changed on the main thread, so the bitmap is posted there.
            Handler(Looper.getMainLooper()).post { view.setImageBitmap(bitmap) }
        }.start()
    }

    /**
     * Uses the system display density; 300 px at density 2 gives 150 dp.
     */
    private fun dp(px: Float) = (px / Resources.getSystem().displayMetrics.density).roundToInt()
}

/*
 * Gets one current location fix, asking for fine-location permission first when it is missing.
 * requestLocation only stores the callback, so it must come before start; otherwise every result
 * goes to a null callback and is dropped. start checks the permission and either locates at once
 * or launches the request, whose answer either locates or reports an error. locate races a
 * one-shot location request against a main-thread timer, and whichever finishes first cancels or
 * removes the other.
 */
package com.fensaren.project_common.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import location.LocationCallback

/** The device's current location, asking for the permission first; gives up after [timeoutMillis]. */
class LocationService(
    private val context: Context,
    registry: ActivityResultRegistry,
    lifecycle: Lifecycle,
    private val timeoutMillis: Long?,
) {
    /**
     * The single receiver of results; a later requestLocation replaces it.
     */
    private var callback: LocationCallback? = null
    /**
     * A keyed register is not tied to a lifecycle, so it can be called from the constructor; the
     * observer below has to unregister it by hand.
     */
    private val permission = registry.register("location_permission", ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) locate() else callback?.onError()
    }

    /**
     * Unregistering on destroy frees the registry entry; launching after that is no longer
     * possible.
     */
    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = permission.unregister()
        })
    }

    fun requestLocation(callback: LocationCallback) {
        this.callback = callback
    }

    fun start() {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (granted) locate() else permission.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Runs the same permission check and lookup again, starting a new timer and request.
     */
    fun restart() = start()

    @Suppress("MissingPermission")
    private fun locate() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the first enabled provider in the list order; with none enabled the callback gets
        // onError and no timer starts.
        val provider = manager.getProviders(true).firstOrNull() ?: return run { callback?.onError() }
        val cancel = CancellationSignal()
        val handler = Handler(Looper.getMainLooper())
        // On timeout the signal cancels the pending request, so a late fix is not delivered after
        // onTimeout.
        val timeout = Runnable { cancel.cancel(); callback?.onTimeout() }
        // A null timeoutMillis falls back to 30 seconds, e.g. null -> 30_000 ms.
        handler.postDelayed(timeout, timeoutMillis ?: 30_000L)
        // Results arrive on the main executor; removing the timer first keeps onTimeout from
        // firing after onLocation.
        LocationManagerCompat.getCurrentLocation(manager, provider, cancel, ContextCompat.getMainExecutor(context)) {
            handler.removeCallbacks(timeout)
            callback?.onLocation(it, false)
        }
    }
}

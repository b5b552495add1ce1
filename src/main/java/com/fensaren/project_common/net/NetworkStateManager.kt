/*
 * Reports connectivity changes as a LiveData of booleans tied to the system's default network.
 * observe registers the network callback and the lifecycle observer together, and removeObserver
 * undoes both. Events post true on onAvailable and false on onLost.
 */
package com.fensaren.project_common.net

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/** Tells an observer when the device's network comes or goes (true while connected). */
class NetworkStateManager(context: Context) {
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val connected = MutableLiveData<Boolean>()
    private val callback = object : ConnectivityManager.NetworkCallback() {
        // postValue moves the system callback's thread onto the main thread; nothing is posted
        // before the first event, so the observer gets no initial false.
        override fun onAvailable(network: Network) = connected.postValue(true)
        override fun onLost(network: Network) = connected.postValue(false)
    }

    fun observe(owner: LifecycleOwner, onChange: (Boolean) -> Unit) {
        connectivity.registerDefaultNetworkCallback(callback)
        connected.observe(owner) { onChange(it) }
    }

    fun removeObserver(owner: LifecycleOwner) {
        connected.removeObservers(owner)
        // runCatching keeps a second or unmatched removal from throwing when the callback is not
        // registered.
        runCatching { connectivity.unregisterNetworkCallback(callback) }
    }
}

/*
 * Reports the phone conditions a Bluetooth card reader needs, each check reading a system service
 * or the permission from the context at call time.
 */
package helper

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.blankj.utilcode.util.Utils

/** The phone's state a Bluetooth card reader needs: Bluetooth on, location allowed and on. */
class PayHelperManager(private val context: Context = Utils.getApp()) {
    /**
     * A missing service or Bluetooth adapter counts as off.
     */
    fun isBluetoothEnabled(): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true

    fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * A missing location service counts as off.
     */
    fun isLocationEnabled(): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.let(LocationManagerCompat::isLocationEnabled) == true
}

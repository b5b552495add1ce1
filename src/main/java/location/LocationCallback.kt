package location

import android.location.Location

/** The answer to one location request. */
interface LocationCallback {
    /** [regeocode]: the place could not be resolved yet and asking again may help. */
    fun onLocation(location: Location?, regeocode: Boolean)

    fun onTimeout()

    fun onError()

    fun onCancel()
}

package toast

import android.widget.Toast
import androidx.compose.runtime.mutableStateOf
import com.blankj.utilcode.util.Utils

/** Short messages over the screen; dialogState holds the message dialog being shown, if any. */
object MessageToaster {
    private val dialog = mutableStateOf<String?>(null)

    fun dialogState() = dialog

    fun show(message: String) = Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show()

    fun showSuccess(message: String) = show(message)
}

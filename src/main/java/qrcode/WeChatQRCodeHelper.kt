package qrcode

import android.content.Context
import com.example.wechatqrcodenative.WeChatQRCode

/** Makes the QR decoder the scan screens use. */
object WeChatQRCodeHelper {
    fun init(context: Context): WeChatQRCode = WeChatQRCode()
}

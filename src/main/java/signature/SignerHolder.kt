package signature

import com.blankj.utilcode.util.EncryptUtils

/** Signs the query a web page sends to the backend: the user, the time and an MD5 of both with the token. */
object SignerHolder {
    fun sign(uid: String, token: String): Map<String, Any?> {
        val timestamp = System.currentTimeMillis().toString()
        return mapOf(
            "uid" to uid,
            "timestamp" to timestamp,
            "sign" to EncryptUtils.encryptMD5ToString(uid + timestamp + token).lowercase(),
        )
    }
}

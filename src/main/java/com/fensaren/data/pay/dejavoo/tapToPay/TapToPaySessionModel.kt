/*
 * Holds a tap-to-pay session built from a registration JSON object and decides whether the session
 * can still be used. fromRegisterJson rejects input with no session key, fills a missing start
 * time with the current clock and a missing lifetime with a 24-hour default, then picks the auth
 * token. isValid combines a non-empty key with isExpired, which reads both time strings as
 * millisecond numbers.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import org.json.JSONObject

data class TapToPaySessionModel(
    val sessionKey: String,
    val sessionDate: String,
    val sessionExpireTime: String,
    val ecomAuthToken: String = ""
) {
    /**
     * Falls back to the session key when the token is blank or whitespace only.
     */
    fun authTokenOrSessionKey(): String = ecomAuthToken.ifBlank { sessionKey }

    fun isExpired(nowMillis: Long = System.currentTimeMillis()): Boolean {
        // A start or lifetime that is not a number counts as expired. Example: start 1000 and ttl
        // 500 give an expiry at 1500, so now 1500 or later is expired.
        val start = sessionDate.toLongOrNull() ?: return true
        val ttl = sessionExpireTime.toLongOrNull() ?: return true
        return nowMillis >= start + ttl
    }

    fun isValid(nowMillis: Long = System.currentTimeMillis()): Boolean =
        sessionKey.isNotEmpty() && !isExpired(nowMillis)

    companion object {
        private const val DEFAULT_EXPIRE_MILLIS = 86_400_000L // 24h

        fun fromRegisterJson(jsonObject: JSONObject?): TapToPaySessionModel? {
            if (jsonObject == null) return null
            val sessionKey = jsonObject.optString("session_key")
            if (sessionKey.isEmpty()) return null

            // A missing start date makes the session begin at parse time, so with the default
            // lifetime it lasts 24 hours from now.
            val sessionDate = jsonObject.optString("session_date").ifBlank {
                System.currentTimeMillis().toString()
            }
            val sessionExpire = jsonObject.optString("session_expire_time").ifBlank { DEFAULT_EXPIRE_MILLIS.toString() }
            // The token may arrive under any of several key spellings; the first non-blank one wins.
            val ecomToken = jsonObject.optString("auth_token").ifBlank {
                jsonObject.optString("ecomAuthToken").ifBlank {
                    jsonObject.optString("eComAuthToken").ifBlank {
                        jsonObject.optString("eCOMAuthToken")
                    }
                }
            }

            return TapToPaySessionModel(
                sessionKey = sessionKey,
                sessionDate = sessionDate,
                sessionExpireTime = sessionExpire,
                ecomAuthToken = ecomToken
            )
        }
    }
}

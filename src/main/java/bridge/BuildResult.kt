package bridge

import jsbridge.JsResult
import org.json.JSONObject

/** A bridge answer carrying [data] under "data". */
fun buildResult(code: Int = 0, msg: String = "", data: Map<String, Any?>? = null): JSONObject =
    JsResult.build(code).apply {
        if (msg.isNotEmpty()) put("msg", msg)
        data?.let { put("data", JSONObject(it)) }
    }

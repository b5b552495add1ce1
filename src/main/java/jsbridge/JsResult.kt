package jsbridge

import org.json.JSONObject

/** The answer handed back to a web page's bridge callback: {code, msg} plus the method's own fields. */
object JsResult {
    fun build(code: Int = 0): JSONObject = JSONObject().put("code", code).put("msg", if (code == 0) "success" else "fail")

    fun of(code: Int): JSONObject = build(code)
}

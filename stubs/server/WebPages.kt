// Stand-in for the shop's web pages that the app opens in its web view (served under /h5/, the page
// named after '#'): one plain page that says which page it stands for and calls the app's JS bridge.
package stubs.server

import okhttp3.mockwebserver.MockResponse

/** The page for a GET under h5/; null for any other path. */
fun webPage(method: String?, path: String): MockResponse? =
    if (method == "GET" && (path == "h5" || path.startsWith("h5/"))) {
        MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(PAGE)
    } else null

private val PAGE = """
<!doctype html>
<html><head><meta charset="utf-8"><title>Shop web page</title></head>
<body>
<h1>Stand-in for the shop's web page</h1>
<p id="page"></p>
<p id="shop">Reading the signed-in shop...</p>
<p id="result"></p>
<button onclick='bridge("toScan", {"type": "scan_table_code"}, "onScan")'>Scan</button>
<button onclick='bridge("toScan", {"type": "scan_table_code_to_detail_or_place_order"}, "onScan")'>Scan a table</button>
<button onclick='bridge("reloadData", {"target": "table"}, "onResult")'>Reload tables</button>
<button onclick='bridge("pageBack", {}, "onResult")'>Close</button>
<script>
function bridge(method, params, callback) {
  window.__jsbridge.postMessage(JSON.stringify({method: method, params: params, callback: callback}));
}
function onUserInfo(r) { document.getElementById("shop").textContent = "Shop: " + r.data.shop.name; }
function onScan(r) { document.getElementById("result").textContent = "Scanned: " + JSON.stringify(r.data); }
function onResult(r) { document.getElementById("result").textContent = "Done: " + r.code; }
document.getElementById("page").textContent = "Page: " + location.hash.substring(2);
bridge("getUserInfo", {}, "onUserInfo");
</script>
</body></html>
""".trimIndent()

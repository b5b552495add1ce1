package t9;

import com.fensaren.phone_common.webview.activity.WebViewActivity;

/** Hilt entry point that injects WebViewActivity. */
public interface WebViewActivityInjector {
  void inject(WebViewActivity target);
}

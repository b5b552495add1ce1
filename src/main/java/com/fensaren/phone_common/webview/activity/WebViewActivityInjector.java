package com.fensaren.phone_common.webview.activity;

/** Hilt entry point that injects WebViewActivity. */
public interface WebViewActivityInjector {
  void inject(WebViewActivity target);
}

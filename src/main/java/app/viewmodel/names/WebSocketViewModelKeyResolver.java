package app.viewmodel.names;

import vd.f_2;

public final class WebSocketViewModelKeyResolver implements vd.d<String> {
    public static String getWebSocketViewModelKey() {
        // Mirrors ViewModelKeyResolver, but passes the WebSocket view model class name.
        return f_2.d(WebSocketViewModelClassName.getWebSocketViewModelClassName());
    }
}

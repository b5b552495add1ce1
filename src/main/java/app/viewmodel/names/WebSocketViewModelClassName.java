/*
 * Returns a fixed, fully qualified WebSocket view model class name.
 */
package app.viewmodel.names;

public final class WebSocketViewModelClassName {
    public static String getWebSocketViewModelClassName() {
        return "com.fensaren.phone_app.main.view_model.WebSocketViewModel";
    }
}

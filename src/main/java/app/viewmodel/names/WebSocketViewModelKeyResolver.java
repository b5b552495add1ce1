/*
 * Provides the WebSocket view model class name string, statically or via get.
 */
package app.viewmodel.names;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WebSocketViewModelKeyResolver implements Factory<String> {
    public static String getWebSocketViewModelKey() {
        // The literal is never null, so this check always passes.
        return Preconditions.checkNotNullFromProvides(WebSocketViewModelClassName.getWebSocketViewModelClassName());
    }

    @Override
    public String get() {
        return getWebSocketViewModelKey();
    }
}

package app.viewmodel.names;

import vd.f_2;

public final class ViewModelKeyResolver implements vd.d<String> {
    /**
     * Same derivation as WebSocketViewModelKeyResolver, applied to ViewModelClassName's result.
     */
    public static String resolveViewModelKey() {
        return f_2.d(ViewModelClassName.getViewModelClassName());
    }
}

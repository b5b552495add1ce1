/*
 * Provides a view model class name string, statically or through get.
 */
package app.viewmodel.names;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ViewModelKeyResolver implements Factory<String> {
    public static String resolveViewModelKey() {
        // A null name throws NullPointerException here instead of reaching callers.
        return Preconditions.checkNotNullFromProvides(ViewModelClassName.getViewModelClassName());
    }

    @Override
    public String get() {
        return resolveViewModelKey();
    }
}

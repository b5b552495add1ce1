/*
 * Gives the main view model's fully qualified class name as a string.
 */
package app.viewmodel.names;

public final class ViewModelClassName {
    public static String getViewModelClassName() {
        return "com.fensaren.phone_app.main.view_model.MainViewModel";
    }
}

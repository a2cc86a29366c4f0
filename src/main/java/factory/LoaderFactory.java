package factory;

import androidx.annotation.NonNull;

import app.loader.LoaderHelper;

/**
 * Hands out loaders for the app's API.
 */
public class LoaderFactory {

    private static final LoaderFactory factory = new LoaderFactory();

    @NonNull
    public static LoaderFactory getFactory() {
        return factory;
    }

    /**
     * Returns a new loader on every call, so each caller keeps its own listener and callback.
     */
    @NonNull
    public LoaderHelper getDefaultLoaderHelper() {
        return new LoaderHelper();
    }
}

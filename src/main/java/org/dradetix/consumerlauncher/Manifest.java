/*
 * Permission name constants; WebViewActivity, in the same package, resolves Manifest.permission to
 * this class.
 */
package org.dradetix.consumerlauncher;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "org.dradetix.consumerlauncher.permission.C2D_MESSAGE";
        public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    }
}

// Adapter: Universal Image Loader's ImageLoader under the name the app's files use.
package c.f.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d {

    private static final d instance = new d();

    /** The single instance. */
    public static d e() {
        return instance;
    }

    /** Initialises the loader with the configuration. */
    public void a(e configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** Clears the memory cache. */
    public void c() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Clears the disk cache. */
    public void a() {
        ImageLoader.getInstance().clearDiskCache();
    }
}

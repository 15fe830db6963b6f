// Adapter: Universal Image Loader's ImageLoaderConfiguration and its Builder under the names the app's files use.
package c.f.a.b;

import android.content.Context;

import c.f.a.a.a.c.c_2;
import c.f.a.b.j.g;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class e {

    final ImageLoaderConfiguration configuration;

    e(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class b_2 {

        private final ImageLoaderConfiguration.Builder builder;

        public b_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        /** Thread priority. */
        public b_2 a(int priority) {
            builder.threadPriority(priority);
            return this;
        }

        /** Keeps one size of each image in memory. */
        public b_2 b() {
            builder.denyCacheImageMultipleSizesInMemory();
            return this;
        }

        /** Disk-cache file names. */
        public b_2 a(c_2 generator) {
            builder.diskCacheFileNameGenerator(generator);
            return this;
        }

        /** Task order. */
        public b_2 a(g order) {
            builder.tasksProcessingOrder(order.type);
            return this;
        }

        /** Debug logs. */
        public b_2 c() {
            builder.writeDebugLogs();
            return this;
        }

        public e a() {
            return new e(builder.build());
        }
    }
}

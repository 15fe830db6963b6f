// Adapter: Universal Image Loader's MD5 disk-cache file-name generator under the name the app's files use.
package c.f.a.a.a.c;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c_2 extends Md5FileNameGenerator {
}

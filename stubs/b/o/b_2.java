// Stand-in: the AndroidX Application base class; on this platform a plain Application does its work.
package b.o;

import android.app.Application;

public class b_2 extends Application {
}

// Adapter: RootBeer (com.scottyab.rootbeer.RootBeer) under the name the app's files use.
package com.scottyab.rootbeer;

import android.content.Context;

public class b_2 {

    private final RootBeer rootBeer;

    public b_2(Context context) {
        rootBeer = new RootBeer(context);
    }

    /** Whether the build carries test-keys, as emulator and custom builds do. */
    public boolean j() {
        return rootBeer.detectTestKeys();
    }
}

// Stand-in: the emulator detector, written from its callers: it decides from the device's build values.
package c.b;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class a_2 {

    public interface b_2 {
        void a(boolean isEmulator);
    }

    private static final String[] EMULATOR_MARKS = {"generic", "sdk", "goldfish", "ranchu", "emulator", "vbox", "genymotion"};

    private boolean firstSwitch;
    private boolean secondSwitch;

    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    public a_2 a(boolean on) {
        firstSwitch = on;
        return this;
    }

    public a_2 b(boolean on) {
        secondSwitch = on;
        return this;
    }

    /** Tells the listener whether this device is an emulator. */
    public void a(b_2 listener) {
        listener.a(isEmulator());
    }

    private static boolean isEmulator() {
        String[] values = {Build.FINGERPRINT, Build.MODEL, Build.MANUFACTURER, Build.HARDWARE, Build.PRODUCT};
        for (String value : values) {
            String text = value == null ? "" : value.toLowerCase(Locale.ROOT);
            for (String mark : EMULATOR_MARKS) {
                if (text.contains(mark)) {
                    return true;
                }
            }
        }
        return false;
    }
}

/*
 * Scheduler that delivers on the main thread through a Handler on the main Looper.
 */
package c.a.b;

import android.os.Handler;
import android.os.Looper;

public class a_2 {
    public final Handler handler;

    private a_2(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns the main-thread scheduler.
     */
    public static a_2 a() {
        return new a_2(new Handler(Looper.getMainLooper()));
    }
}

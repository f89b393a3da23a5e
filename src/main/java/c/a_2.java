/*
 * One-shot timer: a(delay, unit) makes it, a(scheduler) picks where the value is delivered, and
 * a(callback) starts it; the callback gets 0L once after the delay.
 */
package c;

import c.c.b_2;

import java.util.concurrent.TimeUnit;

public class a_2 {
    private final long delayMillis;
    private c.a.b.a_2 scheduler;

    private a_2(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public static a_2 a(long delay, TimeUnit unit) {
        return new a_2(unit.toMillis(delay));
    }

    public a_2 a(c.a.b.a_2 scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public void a(final b_2<Long> callback) {
        scheduler.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.a(0L);
            }
        }, delayMillis);
    }
}

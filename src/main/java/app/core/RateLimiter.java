package app.core;

import javax.annotation.concurrent.GuardedBy;

/**
 * Allows an action at most once per interval.
 */
public final class RateLimiter {
    private final Object lock = new Object();
    @GuardedBy("lock")
    private long lastTime = Long.MIN_VALUE;
    private long intervalMillis;

    public RateLimiter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public final void setIntervalMillis(long intervalMillis) {
        synchronized (lock) {
            this.intervalMillis = intervalMillis;
        }
    }

    /**
     * Tries to acquire a permit.
     *
     * @return true if the interval has passed since the last granted permit, recording the current time; false otherwise.
     */
    public final boolean tryAcquire() {
        synchronized (lock) {
            long t = app.services.ServiceLocator.getClock().currentTimeMillis();
            // With an interval of 1000 and a last grant at 5000, the next permit is granted at
            // 6000 or later. A negative interval can overflow this sum and block every call.
            if (lastTime + this.intervalMillis > t) {
                return false;
            }

            lastTime = t;
            return true;
        }
    }
}

package DraraLix;

import java.util.ArrayDeque;

/**
 * Shared by the connections of one account: lets at most maxCalls API calls start within any
 * period; acquire waits for a free slot.
 */
public class ApiCallLimiter {
    private final int maxCalls;
    private final long periodMillis;
    private final ArrayDeque<Long> starts = new ArrayDeque<>();

    public ApiCallLimiter(int maxCalls, long periodMillis) {
        this.maxCalls = maxCalls;
        this.periodMillis = periodMillis;
    }

    public synchronized void acquire() throws InterruptedException {
        while (true) {
            long now = System.currentTimeMillis();
            // A start exactly periodMillis ago no longer counts against the limit.
            while (!starts.isEmpty() && starts.peekFirst() <= now - periodMillis) {
                starts.pollFirst();
            }
            if (starts.size() < maxCalls) {
                starts.addLast(now);
                return;
            }
            // Once older starts are dropped, this wait is at least 1 ms, never the endless
            // wait(0). wait releases the lock, and the loop checks again after any wakeup.
            wait(starts.peekFirst() + periodMillis - now);
        }
    }
}

package plugin.feedback;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the request threads and keeps them from holding the process open.
 */
public class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "HttpAsyncTask #" + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}

package plugin.feedback;

import java.net.InetAddress;
import java.util.Arrays;

/**
 * Logs where the failing request's host resolves to, next to the request's URL.
 */
public class HostResolveCallback {
    private final HttpAsyncTask task;

    public HostResolveCallback(HttpAsyncTask task) {
        this.task = task;
    }

    public void onResolved(String host, InetAddress[] addresses) {
        Logger.logInfo("HostResolver", task.url + " " + host + " -> "
                + (addresses == null ? "unresolved" : Arrays.toString(addresses)));
    }
}

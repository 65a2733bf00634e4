package plugin.feedback;

import java.net.InetAddress;

/**
 * Looks up host names on a thread of its own and hands each answer to the callback; a name that
 * can't be resolved is handed on with no addresses.
 */
public class HostResolver {
    private final HostResolveCallback callback;

    public HostResolver(HostResolveCallback callback) {
        this.callback = callback;
    }

    public void resolve(final String[] hosts) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String host : hosts) {
                    InetAddress[] addresses = null;
                    try {
                        addresses = InetAddress.getAllByName(host);
                    } catch (Exception e) {
                    }
                    callback.onResolved(host, addresses);
                }
            }
        }, "HostResolver").start();
    }
}

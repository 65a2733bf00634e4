package plugin.feedback;

/**
 * The current access point as the telephony provider reports it.
 */
public class ApnSettings {
    private String name;
    private String apn;
    private ProxyInfo proxy;

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public ProxyInfo getProxy() {
        return proxy;
    }

    public void setProxy(ProxyInfo proxy) {
        this.proxy = proxy;
    }
}

package plugin.feedback;

/**
 * One request: a GET of requestUrl, or a form POST of postData when there is some; imagePath
 * names a file whose bytes follow the form.
 */
public class RequestParams {
    public String requestUrl;
    private byte[] postData;
    private String imagePath;
    private String cookie;
    private boolean gzip = false;
    private boolean customHeaders = true;
    private boolean delayIgnored = false;

    public RequestParams(String url, byte[] postData) {
        this.requestUrl = url;
        this.postData = postData;
    }

    public String getUrl() {
        return requestUrl;
    }

    public boolean isGet() {
        return postData == null;
    }

    public byte[] getPostData() {
        return postData;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public boolean isGzip() {
        return gzip;
    }

    public boolean useCustomHeaders() {
        return customHeaders;
    }

    public boolean isDelayIgnored() {
        return delayIgnored;
    }
}

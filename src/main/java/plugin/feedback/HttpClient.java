/*
 * Sends GET or POST requests through an Apache HttpClient and returns the response body as a
 * stream. createHttpClient builds that client with HTTPS and HTTP schemes, strict host checking,
 * fixed timeouts, an optional WAP proxy and redirects turned off. execute builds the request from
 * RequestParams, adds headers and an optional form body with an appended image, runs it, then maps
 * the status: 200 returns the open body stream, 301 and 302 return a small generated XML document,
 * and any other status throws ServerException. Timeouts become TimeoutException, and other
 * failures become NetworkException.
 */
package plugin.feedback;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import com.common.ntesfeedback.activities.FeedbackPoller;
import com.common.ntesfeedback.document.AppConfig;
import com.common.ntesfeedback.document.DelayEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each instance from create() owns its own Apache client, and contentLength keeps the length of
 * the last 200 response.
 */
public class HttpClient {

    private static final String TAG = HttpClient.class.getName();

    /**
     * Added with addHeader after all other headers on each execute, so these sit alongside
     * same-named headers rather than replacing them.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    /**
     * Length of the last 200 response body; -1 before any such response, and negative when the
     * server reports none.
     */
    long contentLength = -1;

    private int timeoutMillis = 10000;

    private org.apache.http.client.HttpClient httpClient;

    private HttpClient() {
        httpClient = createHttpClient();
    }

    /**
     * 创建HttpClient对象的方法
     */
    public static HttpClient create() {
        return new HttpClient();
    }

    /**
     * 创建HttpClient对象
     */
    public static final DefaultHttpClient createHttpClient() {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory socketFactory = null;
        // A keystore loaded with null input starts empty; if creating it or the factory throws,
        // the platform's default SSL factory is used instead.
        try {
            KeyStore selfStore = KeyStore.getInstance(KeyStore.getDefaultType());
            selfStore.load(null, null);
            socketFactory = new KeyStoreSSLSocketFactory(selfStore);
        } catch (Exception e) {
            Logger.logException(TAG, e.getMessage(), e);
        }

        if (socketFactory == null) {
            socketFactory = SSLSocketFactory.getSocketFactory();
        }

        X509HostnameVerifier verifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
        socketFactory.setHostnameVerifier(verifier);
        schemeRegistry.register(new Scheme("https", socketFactory, 443));

        // This also sets the default verifier for every HttpsURLConnection in the process, each
        // time a client is built.
        HttpsURLConnection.setDefaultHostnameVerifier(verifier);

        //httpclient的factory
        org.apache.http.conn.scheme.SocketFactory factory = org.apache.http.conn.scheme.PlainSocketFactory.getSocketFactory();
        //httpclient注册
        schemeRegistry.register(new Scheme("http", factory, 80));

        //创建httpparams
        HttpParams params = createHttpParams();

        //是否支持uri跳转
        HttpClientParams.setRedirecting(params, false);

        //创建支持多线程的管理器
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        //创建HttpClient
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Connect timeout is 10s and read timeout is 40s.
     */
    private static final HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();

        // 设置链接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 40 * 1000);

        //设置wap代理
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // On a WAP network whose APN names a proxy host, every request is routed through that host
        // over http; ProxyInfo supplies port 80 when none was parsed.
        if (deviceInfo.isWapNetwork(ServiceConfig.getInstance().getContext())) {
            ApnSettings apn = deviceInfo.getCurrentApn(ServiceConfig.getInstance().getContext());
            ProxyInfo proxyInfo = apn.getProxy();
            if (!FeedbackUtils.isEmpty(proxyInfo.getHost())) {
                int port = proxyInfo.getPort();
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyInfo.getHost(), port, "http"));
            }
        }
        return params;
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * HttpClient 执行 get 或 post 方法的公共函数
     *
     * @param params 含有 url，headers，postData 的对象
     */
    public InputStream execute(RequestParams params) throws ServerException, TimeoutException, NetworkException {
        InputStream input = null;
        String url = params.getUrl();
        // A null or blank URL returns null without sending anything, so callers must handle a null
        // stream.
        if (url == null || url.trim().length() == 0) {
            return null;
        }

        try {
            HttpRequestBase httpRequest;
            if (params.isGet()) {
                httpRequest = new HttpGet(url);
            } else {
                httpRequest = new HttpPost(url);
            }

            FeedbackPoller poller = FeedbackPoller.getInstance();
            String ua = poller.getUserId();
            // The User-Agent is the poller's user id when non-empty, otherwise AppConfig's agent.
            httpRequest.setHeader("User-Agent", TextUtils.isEmpty(ua) ? getUserAgent() : ua);

            // Gzip, cookie and host rewriting apply only with custom headers; the cookie is the
            // one an earlier 200 response stored on these same params.
            if (params.useCustomHeaders()) {
                if (params.isGzip()) {
                    httpRequest.setHeader("Accept-Encoding", "gzip");
                }

                if (params.getCookie() != null) {
                    httpRequest.setHeader("Cookie", params.getCookie());
                }

                Uri u = Uri.parse(url);
                // For one fixed host, when IP_ONLINE is non-empty, the request goes to that IP
                // while the Host header keeps the name, e.g. "//name/path" becomes "//IP/path".
                if (u.getHost().equals("tickets.example") && AppConfig.IP_ONLINE.length() > 0) {
                    httpRequest.setHeader("Host", "tickets.example");
                    url = url.replace("//tickets.example", "//" + AppConfig.IP_ONLINE);
                    httpRequest.setURI(URI.create(url));
                }
            }

            Logger.logDebug("Request Url : ", url);

            // A body is attached only for POST with post data; a POST without data goes out with
            // no entity.
            if (!params.isGet()) {
                if (params.getPostData() != null) {
                    // With an image, the body is the post data, then "&image=", then the file's
                    // raw bytes, e.g. "a=1" becomes "a=1&image=" followed by the bytes, all sent
                    // as form-urlencoded.
                    if (params.getImagePath() != null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        FileInputStream fis = null;
                        // A picture that can't be read fails the request rather than sending it
                        // without a body.
                        try {
                            out.write(params.getPostData());
                            fis = new FileInputStream(params.getImagePath());
                            out.write("&image=".getBytes());
                            byte[] temp = new byte[1024];
                            int i = 1024;
                            while (i != -1 && i == 1024) {
                                i = fis.read(temp);
                                if (i > 0) {
                                    out.write(temp, 0, i);
                                }
                            }

                            httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                            ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
                            ((HttpPost) httpRequest).setEntity(entity);
                        } finally {
                            if (fis != null) {
                                fis.close();
                            }
                        }
                    } else {
                        httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        ByteArrayEntity entity = new ByteArrayEntity(params.getPostData());
                        ((HttpPost) httpRequest).setEntity(entity);
                    }
                }
            }

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpRequest.addHeader(entry.getKey(), entry.getValue());
            }
            // Timing starts just before execute, so the measured length covers connecting and
            // receiving the headers, not reading the body.
            long start = System.currentTimeMillis();
            // Execute the request
            HttpResponse response = httpClient.execute(httpRequest);

            int httpCode = response.getStatusLine().getStatusCode();

            // Unless the params opt out, a DelayEvent records the status, the reported body
            // length, the elapsed ms, the formatted start time, the request URL, and 1 for Wi-Fi
            // or 2 otherwise.
            if (!params.isDelayIgnored()) {
                DelayEvent event = new DelayEvent();
                event.setCode(httpCode);
                if (response != null && response.getEntity() != null) {
                    event.setData(response.getEntity().getContentLength() + "");
                }
                event.setLength(System.currentTimeMillis() - start);
                event.setStime(DateUtils.formatTime(start));
                event.setUrl(params.requestUrl);
                event.setWifi(DeviceInfo.getInstance().isWifiConnected(ServiceConfig.getInstance().getContext()) ? 1 : 2);
            }

            // Get hold of the response entity
            HttpEntity entity;

            switch (httpCode) {
                // Redirects are turned off in createHttpClient, so 301 and 302 arrive here and are
                // answered with a generated XML document whose result element is 1, instead of
                // being followed.
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:

                    XmlSerializer xmlSerializer = Xml.newSerializer();
                    StringWriter writer = new StringWriter();

                    xmlSerializer.setOutput(writer);
                    xmlSerializer.startDocument("UTF-8", true);
                    xmlSerializer.startTag("", "lottery");

                    xmlSerializer.startTag("", "result");
                    xmlSerializer.text("1");
                    xmlSerializer.endTag("", "result");

                    xmlSerializer.endTag("", "lottery");
                    xmlSerializer.endDocument();

                    byte[] bytes = writer.toString().getBytes();
                    input = new ByteArrayInputStream(bytes, 0, bytes.length);

                    break;
                case HttpURLConnection.HTTP_OK:

                    // The stream is returned unread and still tied to the connection, so the
                    // caller must read and close it.
                    if (response != null) {
                        // Get hold of the response entity
                        entity = response.getEntity();
                        /** 获取输入流 **/
                        input = entity.getContent();
                        contentLength = entity.getContentLength();
                        // This local array shadows the headers field. The first Set-Cookie value
                        // that starts with the fixed session prefix is stored on params for the
                        // next execute with custom headers.
                        Header[] headers = response.getHeaders("Set-Cookie");
                        for (int i = 0; i < headers.length; i++) {
                            String value = headers[i].getValue();
                            if (value.startsWith("LDHUI_SESS")) {
                                params.setCookie(value);
                                break;
                            }
                        }
                    }
                    break;
                // For any other status, the body is read fully as text in the platform charset and
                // logged, and read errors leave the description empty. The entity is then
                // consumed, and the ServerException carries the description when there is one.
                default:
                    Logger.logInfo(TAG, "Got response: " + "HTTP Code: " + httpCode);
                    String description = "";

                    if (response != null) {
                        ByteArrayOutputStream content = new ByteArrayOutputStream();
                        try {
                            InputStream is = response.getEntity().getContent();
                            int temp;
                            try {
                                while ((temp = is.read()) != -1) {
                                    content.write(temp);
                                }

                                byte[] infoBytes = content.toByteArray();
                                description = new String(infoBytes);
                                Logger.logInfo(TAG, "Error Description: " + description);
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                        }
                        Logger.logInfo(TAG, "StatusLine: " + response.getStatusLine().toString());
                        response.getEntity().consumeContent();
                    }

                    if (!FeedbackUtils.isEmpty(description)) {
                        throw new ServerException("network error with error code " + httpCode).setErrorDescription(description);
                    } else {
                        throw new ServerException("network error with error code " + httpCode);
                    }
            }

        } catch (ConnectTimeoutException ce) {
            // Both connect and read timeouts become TimeoutException, with the message followed by
            // the stack trace text.
            throw new TimeoutException(ce.getMessage() + "\n" + FeedbackUtils.stackTraceToString(ce));
        } catch (SocketTimeoutException te) {
            throw new TimeoutException(te.getMessage() + "\n" + FeedbackUtils.stackTraceToString(te));
        } catch (ServerException e) {
            // ServerException from the status switch passes through unchanged; without this
            // clause, the generic catch below would wrap it as NetworkException.
            throw e;
        } catch (Exception e) {// 包括了ClientProtocolException
            // Everything else becomes NetworkException, including file errors while building the
            // image body and protocol errors.
            throw new NetworkException(e.getMessage() + "\n" + FeedbackUtils.stackTraceToString(e));
        }
        // Reached for 200, 301 and 302.
        return input;
    }

    public String getUserAgent() {
        return AppConfig.getUserAgent();
    }

}

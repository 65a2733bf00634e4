/*
 * Base for background HTTP requests that run on a shared thread pool. A subclass supplies the
 * request and the response parser. send builds the request, records its URL and starts the
 * task; doInBackground runs doRequest, and onPostExecute passes the TaskResult to onPostResult and
 * the listener. Every failure becomes a TaskResult with a negative code instead of an exception:
 * -6 timeout, -1 network, -5 server, -3 other, -2 cancelled. The first timeout, network or server
 * failure in the process starts one host resolution for the failing URL, guarded by a static flag
 * shared by all tasks.
 */
package plugin.feedback;

import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * 网络类
 */
public abstract class HttpAsyncTask extends BaseTask {
    /**
     * Set only after a resolve call returns without throwing; a task with an empty URL leaves it
     * false, so a later failure can still trigger resolution.
     */
    static boolean sHostResolved = false;
    String url;
    ProgressCallback callback;
    ResultListener listener = null;

    /**
     * Stays -1 until a response arrives, then holds the reported content length cast to int.
     */
    public int totalBytes = -1;

    private final static BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>(10);
    private final static ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * With 10 core threads and a queue of 10, the 11th to 20th concurrent tasks wait in the queue.
     * Only when the queue is full are extra threads created, up to 60, and idle extras end after
     * 10 seconds. Beyond 60 running and 10 waiting, the executor's default policy rejects new
     * tasks.
     */
    private final static ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 60, 10,
            TimeUnit.SECONDS, taskQueue, threadFactory);

    /**
     * 连接请求
     *
     * @param params 请求的Http的参数
     * @return 返回的结果
     */
    protected TaskResult doRequest(RequestParams... params) {
        TaskResult result = null;
        ResponseParser parser = createParser();
        HttpClient client = HttpClient.create();

        try {
            // Only the first parameter is used.
            InputStream inStream = new BufferedInputStream(client.execute(params[0]));

            if (params[0].isGzip()) {
                try {
                    // GZIPInputStream reads the gzip header as soon as it is built; if that fails,
                    // the raw stream is parsed instead, from its first byte again.
                    inStream.mark(1024);
                    inStream = new GZIPInputStream(inStream, 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                    inStream.reset();
                }
            }

            BufferedInputStream bin = new BufferedInputStream(inStream);

            totalBytes = (int) client.getContentLength();

            try {
                result = parser.parse(bin);
            } finally {
                // Closing the buffered wrapper also closes the gzip and network streams beneath it.
                bin.close();
            }

            // Progress is reported only as 100, once the whole response has been parsed; there are
            // no intermediate values.
            publishProgress(new Integer[] { Integer.valueOf(100) });

        } catch (TimeoutException e) {
            e.printStackTrace();
            result = new TaskResult();
            result.setRetcode(-6);
            result.setRetdesc("网络请求超时");
        } catch (NetworkException e) {
            e.printStackTrace();
            result = new TaskResult();
            result.setRetcode(-1);
            result.setRetdesc("网络错误");
        } catch (ServerException e) {
            e.printStackTrace();
            result = new TaskResult();
            // The exception is attached only when the server sent a body, so callers can read that
            // body from it.
            if (FeedbackUtils.isNotEmpty(e.getResponseBody())) {
                result.setException(e);
            }
            result.setRetcode(-5);
            result.setRetdesc("连接服务器错误");
        } catch (Exception e) {
            e.printStackTrace();
            result = new TaskResult();
            result.setRetcode(-3);
            result.setRetdesc("数据错误");
        }

        return result;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listener != null) {
            TaskResult result = new TaskResult();
            result.setRetcode(-2);
            listener.onResult(result);
        }

        // Clearing the listener after the -2 result means onPostResult can't deliver a second
        // result for this task.
        listener = null;
    }

    @Override
    protected void onPostExecute(Object result) {
        onPostResult((TaskResult) result);
    }

    /**
     * 具体解析
     *
     * @return ResponseParse解析器
     */
    protected abstract ResponseParser createParser();

    /**
     * 创建连接请求的参数
     */
    protected abstract RequestParams createRequest();

    /**
     * 设置进度回调
     */
    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * 请求回调的结果,包括回调状态码等
     */
    protected void onPostResult(TaskResult data) {
        super.onPostExecute(data);
        if (listener != null) {
            listener.onResult(data);
        }

        //解析host
        if (sHostResolved == false
                && (data.getRetcode() == -6 || -1 == data.getRetcode()
                || -5 == data.getRetcode())) {
            HostResolver resolver = new HostResolver(new HostResolveCallback(this));
            try {
                // An empty URL skips resolution and leaves the flag false; an exception from
                // parsing or resolving is swallowed and also leaves it false.
                if (FeedbackUtils.isNotEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String host = uri.getHost();
                    String[] hosts = new String[] { host };
                    resolver.resolve(hosts);
                    sHostResolved = true;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 往线程池里添加任务
     */
    public void send(ResultListener listener) {
        this.listener = listener;

        // The listener is stored before the task starts, so every result reaches it. If
        // createRequest returns null, nothing runs and the listener is never called.
        RequestParams param = createRequest();
        RequestParams[] params = new RequestParams[] { param };

        try {
            if (params[0] != null) {
                // The URL is kept for onPostResult, which parses its host when resolution is
                // needed.
                url = params[0].getUrl();
                this.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置进度条
     */
    protected void onProgressUpdateValues(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null && values != null) {
            // Only the first value is forwarded.
            callback.onProgress(values[0]);
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // These overrides adapt BaseTask's untyped Object[] hooks to the typed methods above.
        onProgressUpdateValues((Integer[]) values);
    }

    @Override
    protected Object doInBackground(Object[] values) {
        return doRequest((RequestParams[]) values);
    }

    @Override
    protected ThreadPoolExecutor getExecutor() {
        return executor;
    }

}

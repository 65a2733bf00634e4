/*
 * Checks the result codes and body handling of HttpAsyncTask subclasses against three endpoints: a
 * port whose socket was closed, a local HttpServer that sends non-JSON text for paths ending in
 * /faq and a 503 with a body for any other path, and a listener whose accept queue is full. The
 * run helper starts a task and blocks through waitFor until its callback has delivered a
 * TaskResult.
 */
package plugin.feedback;

import static com.common.ntesfeedback.activities.ChatHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.common.ntesfeedback.activities.ChatHost;
import com.common.ntesfeedback.requests.AutoReplyRequest;
import com.common.ntesfeedback.requests.PollFeedbackRequest;
import com.common.ntesfeedback.requests.TextResponseParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private ChatHost host;
    private HttpServer faulty;

    @Before
    public void setUp() throws Exception {
        host = new ChatHost();
        // Answers the FAQ with text that is no JSON, and a poll with an error status and body.
        faulty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        faulty.createContext("/", exchange -> {
            // The path suffix alone picks the answer, so any request path other than one ending in
            // /faq gets the 503.
            boolean faq = exchange.getRequestURI().getPath().endsWith("/faq");
            byte[] body = (faq ? "<html>busy</html>" : "poll is down").getBytes("UTF-8");
            // The body length is sent as a fixed Content-Length, so clients read exactly that many
            // bytes.
            exchange.sendResponseHeaders(faq ? 200 : 503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        faulty.start();
    }

    @After
    public void tearDown() {
        host.server.stop();
        faulty.stop(0);
    }

    private static TaskResult run(HttpAsyncTask task) {
        // A one-element array lets the callback lambda store the result, which a plain local could
        // not take; waitFor polls until it is set.
        final TaskResult[] result = new TaskResult[1];
        task.send(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void failuresGiveTheirCodes() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        host.pointAt(closed.getLocalPort());
        closed.close();
        // A refused connection gives -1.
        assertEquals(-1, run(new PollFeedbackRequest()).getRetcode());

        host.pointAt(faulty.getAddress().getPort());
        // A 503 gives -5, and the ServerException keeps the response body.
        TaskResult serverError = run(new PollFeedbackRequest("3"));
        assertEquals(-5, serverError.getRetcode());
        assertEquals("poll is down", ((ServerException) serverError.getException()).getResponseBody());

        // A 200 with HTML instead of JSON gives -3, not success, and leaves no FAQ text in
        // PrefsStore.
        TaskResult badData = run(new AutoReplyRequest());
        assertEquals(-3, badData.getRetcode());
        assertFalse(badData.isSuccess());
        assertNull(PrefsStore.getInstance().getString("FAQ"));
    }

    @Test
    public void plainBodyToGzipRequestIsReadWhole() {
        // The request claims gzip while the server sends plain text; the test expects the whole
        // body back unchanged.
        TaskResult result = run(new HttpAsyncTask() {
            @Override
            protected RequestParams createRequest() {
                return new RequestParams("http://127.0.0.1:" + faulty.getAddress().getPort() + "/feedback/faq", null) {
                    @Override
                    public boolean isGzip() {
                        return true;
                    }
                };
            }

            @Override
            protected ResponseParser createParser() {
                return new TextResponseParser() {
                    @Override
                    protected TaskResult parseBody(String body) {
                        TaskResult text = new TaskResult();
                        text.setRetdesc(body);
                        return text;
                    }
                };
            }
        });
        assertEquals("<html>busy</html>", result.getRetdesc());
    }

    @Test
    public void unansweredConnectTimesOut() throws Exception {
        // A listener whose accept queue is full drops new connection attempts unanswered.
        ServerSocket full = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        // With a backlog of 1, the first connects fill the queue and later ones are expected to
        // time out after 200 ms, so their exceptions are ignored.
        Socket[] queued = new Socket[4];
        for (int i = 0; i < queued.length; i++) {
            queued[i] = new Socket();
            try {
                queued[i].connect(full.getLocalSocketAddress(), 200);
            } catch (Exception ignored) {
            }
        }
        host.pointAt(full.getLocalPort());
        // The poll's connect gets no answer from the full listener and gives -6.
        assertEquals(-6, run(new PollFeedbackRequest()).getRetcode());
        full.close();
    }
}

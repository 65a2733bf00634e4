/*
 * Turns a response body stream into a TaskResult; reading may throw IOException.
 */
package plugin.feedback;

import java.io.IOException;
import java.io.InputStream;

public interface ResponseParser {

    TaskResult parse(InputStream in) throws IOException;
}

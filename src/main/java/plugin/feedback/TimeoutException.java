/*
 * A checked exception carrying only a message; it shares no type with
 * java.util.concurrent.TimeoutException.
 */
package plugin.feedback;

public class TimeoutException extends Exception {

    public TimeoutException(String message) {
        super(message);
    }
}

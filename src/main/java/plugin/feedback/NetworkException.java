/*
 * A checked exception holding only a message; it adds no fields or behaviour.
 */
package plugin.feedback;

public class NetworkException extends Exception {

    public NetworkException(String message) {
        super(message);
    }
}

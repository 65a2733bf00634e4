package plugin.feedback;

/**
 * A response with an error status; the error body, when there is one, is kept as its description.
 */
public class ServerException extends Exception {
    private String errorDescription;

    public ServerException(String message) {
        super(message);
    }

    public ServerException setErrorDescription(String description) {
        this.errorDescription = description;
        return this;
    }

    public String getResponseBody() {
        return errorDescription;
    }
}

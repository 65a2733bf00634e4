package plugin.feedback;

/**
 * Outcome of a task. A negative retcode is a failure (see HttpAsyncTask); parsers set their own
 * codes, and a result they leave untouched counts as a success.
 */
public class TaskResult {
    private int retcode = 0;
    private String retdesc;
    private Exception exception;

    public boolean isSuccess() {
        return retcode >= 0;
    }

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public String getRetdesc() {
        return retdesc;
    }

    public void setRetdesc(String retdesc) {
        this.retdesc = retdesc;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}

package plugin.feedback;

public interface ResultListener {

    /**
     * Called on the main thread with the parsed result, or with a failure code.
     */
    void onResult(TaskResult result);
}

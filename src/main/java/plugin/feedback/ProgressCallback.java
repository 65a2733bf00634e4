/*
 * One-method callback that receives a single int, named percent.
 */
package plugin.feedback;

public interface ProgressCallback {

    void onProgress(int percent);
}

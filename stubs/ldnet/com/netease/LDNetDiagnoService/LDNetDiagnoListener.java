/*
 * Stand-in for the network-diagnosis library's listener, which is not to be had here; written
 * from the app's calls (plugin.feedback.DiagnosisResultListener).
 */
package com.netease.LDNetDiagnoService;

public interface LDNetDiagnoListener {

    /**
     * The whole text report, on the main thread.
     */
    void OnNetDiagnoFinished(String report);

    /**
     * One more line of the report, on the main thread.
     */
    void OnNetDiagnoUpdated(String line);
}

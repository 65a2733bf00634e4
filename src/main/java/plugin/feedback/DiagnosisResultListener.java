/*
 * Receives the finished diagnosis report, clears the diagnosing flag so a new run may start, and
 * sends the report as a feedback request; progress updates are ignored.
 */
package plugin.feedback;

import com.common.ntesfeedback.requests.FeedbackRequest;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;

final class DiagnosisResultListener implements LDNetDiagnoListener {
    @Override
    public void OnNetDiagnoFinished(String s) {
        NetworkDiagnosis.diagnosing = false;
        new FeedbackRequest(s).send(null);
    }

    @Override
    public void OnNetDiagnoUpdated(String s) {
    }
}

package plugin.feedback;

import com.common.ntesfeedback.requests.TextResponseParser;

/**
 * Response parser that ignores the body and returns an empty result
 */
public class DefaultResponseParser extends TextResponseParser {
	
	@Override
	protected TaskResult parseBody(String body) {
		
		// A new result per call, so callers never share one.
		TaskResult response = new TaskResult();
		
		return response;
	}

}

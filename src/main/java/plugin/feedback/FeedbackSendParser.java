/*
 * A body that starts with "1|" and is longer than that gives code "1", retcode 200 and msgId as
 * everything after the prefix; a third field "1" turns on network diagnosis. Any other body gives
 * retcode -3, with the body as the code.
 */
package plugin.feedback;

import com.common.ntesfeedback.requests.TextResponseParser;
import com.common.ntesfeedback.response.FeedbackSendResponse;

public class FeedbackSendParser extends TextResponseParser {
	
	@Override
	protected TaskResult parseBody(String body) {
		
		FeedbackSendResponse response = new FeedbackSendResponse();
		
		if(body.startsWith("1|") && body.length() > 2){
			String[] retArr = body.split("\\|");
			if(retArr.length >= 2){
				response.setCode("1");
				response.setRetcode(200);
				// E.g. "1|abc|1" gives msgId "abc|1" and diagnosis on.
				response.setMsgId(body.substring(2));
			}		
			if(retArr.length >= 3){//1:诊断
				response.setNeedNetDiagno("1".equals(retArr[2]));
			}
		}else{
			response.setRetcode(-3);
			response.setCode(body);
		}

		return response;
	}

}

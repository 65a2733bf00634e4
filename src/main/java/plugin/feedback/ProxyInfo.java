/*
 * Holds a proxy host and a port parsed from text; a port that is missing or can't be parsed reads
 * as 80.
 */
package plugin.feedback;

public class ProxyInfo {

	private String host;
	private Integer port = null;
	
	public ProxyInfo() {
		
	}
	
	public ProxyInfo(String host,String port) {

		this.host = host;
		
		if (!FeedbackUtils.isEmpty(port)) {
			try {
				this.port = Integer.parseInt(port);
			} catch (Exception e) {}
		}
	}

	public String getHost() {
		return host;
	}

	public Integer getPort() {
		return port != null ? port : 80;
	}
}

/*
 * Serializable scan result keeping the URI and title read from a ZXing URIParsedResult when it is
 * built.
 */
package cn.pelbedex.xctt.zxing.result;

import com.google.zxing.client.result.URIParsedResult;

public class URIResult extends Result {

	private String uri;
	private String title;

	public URIResult(URIParsedResult result) {
		super();
		this.uri = result.getURI();
		this.title = result.getTitle();
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
}

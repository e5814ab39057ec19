/*
 * Serializable scan result that keeps only the ISBN copied from a ZXing ISBNParsedResult.
 */
package cn.pelbedex.xctt.zxing.result;

import com.google.zxing.client.result.ISBNParsedResult;

public class ISBNResult extends Result {

	private String isbn;

	public ISBNResult(ISBNParsedResult result) {
		super();
		this.isbn = result.getISBN();
	}

	public String getISBN() {
		return isbn;
	}

}

/*
 * Serializable scan result keeping the text and language of a ZXing TextParsedResult, read once in
 * the constructor; the getters return those stored values.
 */
package cn.pelbedex.xctt.zxing.result;

import com.google.zxing.client.result.TextParsedResult;

public class TextResult extends Result {

	private String text;

	private String language;

	public TextResult(TextParsedResult textParsedResult) {
		super();
		text = textParsedResult.getText();
		language = textParsedResult.getLanguage();
	}

	public String getText() {
		return text;
	}

	public String getLanguage() {
		return language;
	}
}

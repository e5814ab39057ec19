/*
 * Callback for a finished scan, receiving the raw result, its parsed form and the barcode bitmap.
 */
package cn.pelbedex.xctt.zxing;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;

public interface OnScannerCompletionListener {
	public void onScannerCompletion(Result rawResult, ParsedResult parsedResult,
			Bitmap barcode);

}

/*
 * Serializable scan result holding the product ID and its normalized form, both copied from a
 * ZXing ProductParsedResult when it is built.
 */
package cn.pelbedex.xctt.zxing.result;

import com.google.zxing.client.result.ProductParsedResult;

public class ProductResult extends Result {

	private String productID;
	private String normalizedProductID;

	public ProductResult(ProductParsedResult result) {
		super();
		this.productID = result.getProductID();
		this.normalizedProductID = result.getNormalizedProductID();
	}

	public String getProductID() {
		return productID;
	}

	public String getNormalizedProductID() {
		return normalizedProductID;
	}
}

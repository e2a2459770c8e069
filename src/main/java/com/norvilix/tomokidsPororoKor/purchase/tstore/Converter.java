/*
 * Turns requests into JSON text and JSON text back into response and receipt objects.
 */
package com.norvilix.tomokidsPororoKor.purchase.tstore;

public interface Converter {
	String toJson(CommandRequest request);

	Response fromJson(String json);

	VerifyReceipt fromJson2VerifyReceipt(String json);
}

package com.norvilix.tomokidsPororoKor.purchase.tstore;

/**
 * A T-store receipt check reply, as Converter parses it.
 */
public class VerifyReceipt {
}

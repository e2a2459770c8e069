package com.norvilix.tomokidsPororoKor.purchase.tstore;

/**
 * A T-store reply, as Converter parses it.
 */
public class Response {
}

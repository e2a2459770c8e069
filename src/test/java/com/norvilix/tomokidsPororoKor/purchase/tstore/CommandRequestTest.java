/*
 * Checks that CommandRequest.makeRequest keeps its method and parameter, and that
 * Parameter.makeParam stores the app id, an optional action and the product ids as a list.
 */
package com.norvilix.tomokidsPororoKor.purchase.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class CommandRequestTest {
	@Test
	public void requestsCarryTheirParameterAsWritten() {
		// The form without an action leaves action null and keeps the products in the order given.
		CommandRequest.Parameter plain = CommandRequest.Parameter.makeParam("app", "p1", "p2");
		CommandRequest request = CommandRequest.makeRequest("purchase", plain);
		assertEquals("purchase", request.method);
		assertEquals("app", request.param.appid);
		assertNull(request.param.action);
		assertEquals(Arrays.asList("p1", "p2"), request.param.product_id);

		CommandRequest.Parameter withAction = CommandRequest.Parameter.makeParam("app", "buy", new String[] { "p1" });
		assertEquals("buy", withAction.action);
		assertEquals(Arrays.asList("p1"), withAction.product_id);
		// A null product array gives an empty list rather than null.
		assertTrue(CommandRequest.Parameter.makeParam("app", "buy", (String[]) null).product_id.isEmpty());
	}
}

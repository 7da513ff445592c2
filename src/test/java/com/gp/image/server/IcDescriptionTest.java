/*
 * Checks that an IcDescription survives a round trip through asString, including an escaped href
 * that carries its own & and =.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;

import com.gp.image.ServerRoot;

import org.junit.Test;

public class IcDescriptionTest {
	@Test
	public void asStringReadsBackAsTheSameDescription() throws Exception {
		IcProperties p = ServerRoot.properties();
		IcDescription d = new IcDescription(p, "no_cache=true&target=_top&href=" + IcQueryString.escape("show?a=1&b=2"));
		assertEquals(d, new IcDescription(p, d.asString()));
	}
}

/*
 * Tests a referer-checking servlet filter with Mockito mocks. Each test builds the filter from a
 * mocked config holding an allowed host list and a redirect path, then runs a request with a
 * chosen referer header through it. A request counts as passing when the chain is invoked exactly
 * once, and as blocked when the response gets a single redirect to the configured path and nothing
 * else.
 */
package com.cj.refer;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class ForceRefererFilterTest {

	private static final String REF = "localhost:8080,127.0.0.1:8080";

	/** before any init() clears no_init */
	private static final FilterConfig OLD = config(REF, "/index.html");
	/**
	 * Configured only through setFilterConfig in the static block, with init never called; the
	 * last test relies on this.
	 */
	private static final ForceRefererFilter old = new ForceRefererFilter();
	static { old.setFilterConfig(OLD); }

	private static FilterConfig config(String allowed, String redirect) {
		FilterConfig config = mock(FilterConfig.class);
		when(config.getInitParameter("referer")).thenReturn(allowed);
		when(config.getInitParameter("redirect")).thenReturn(redirect);
		return config;
	}

	private static boolean passes(ForceRefererFilter filter, String referer) throws Exception {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getHeader("referer")).thenReturn(referer);
		HttpServletResponse res = mock(HttpServletResponse.class);
		FilterChain chain = mock(FilterChain.class);
		filter.doFilter(req, res, chain);
		// Any invocation count other than one, including zero, counts as blocked.
		boolean passed = mockingDetails(chain).getInvocations().size() == 1;
		// Passing requires zero redirects, so a filter that both forwards and redirects fails
		// here.
		verify(res, times(passed ? 0 : 1)).sendRedirect("/index.html");
		verifyNoMoreInteractions(res);
		return passed;
	}

	@Test
	public void matchingRefererPasses() throws Exception {
		ForceRefererFilter filter = new ForceRefererFilter();
		filter.init(config(REF, "/index.html"));
		assertTrue(passes(filter, "http://localhost:8080/"));
		assertTrue(passes(filter, "http://127.0.0.1:8080/"));
	}

	@Test
	public void missingOrForeignRefererRedirects() throws Exception {
		ForceRefererFilter filter = new ForceRefererFilter();
		filter.init(config(REF, "/index.html"));
		assertFalse(passes(filter, null));
		// The allowed host appears only in the path, and the test still expects a redirect.
		assertFalse(passes(filter, "http://other.example/localhost:8080"));
	}

	@Test
	public void unconfiguredPassesAll() throws Exception {
		ForceRefererFilter filter = new ForceRefererFilter();
		// Both parameters are null here.
		filter.init(config(null, null));
		assertTrue(passes(filter, null));
	}

	@Test
	public void setFilterConfigConfiguresOldContainers() throws Exception {
		assertSame(OLD, old.getFilterConfig());
		assertTrue(passes(old, "http://127.0.0.1:8080/"));
		assertFalse(passes(old, "http://other.example/"));
	}
}

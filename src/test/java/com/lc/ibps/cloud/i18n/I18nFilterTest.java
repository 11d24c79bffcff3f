/*
 * Tests I18nFilter by building a mock request with an optional "lang" parameter and header and an
 * optional bound LocaleResolver, running the filter once, and then checking where the chosen
 * locale landed. The tests expect it in the session when no resolver is bound, and in the resolver
 * otherwise.
 */
package com.lc.ibps.cloud.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.CookieLocaleResolver;
import org.springframework.web.servlet.i18n.FixedLocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

public class I18nFilterTest {

	/**
	 * Replaced on every filter call, so assertions on it describe only the most recent call.
	 */
	private MockFilterChain chain;

	private MockHttpServletRequest filter(String param, String header, LocaleResolver resolver) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		if (param != null) {
			request.setParameter("lang", param);
		}
		if (header != null) {
			request.addHeader("lang", header);
		}
		// Binding null leaves no resolver, which the session-based tests rely on.
		request.setAttribute(DispatcherServlet.LOCALE_RESOLVER_ATTRIBUTE, resolver);
		chain = new MockFilterChain();
		new I18nFilter().doFilter(request, new MockHttpServletResponse(), chain);
		return request;
	}

	private Object sessionLocale(String param, String header) throws Exception {
		// Calling getSession() here creates an empty session if the filter made none, so an absent
		// locale reads as null rather than failing.
		return filter(param, header, null).getSession().getAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME);
	}

	@Test
	public void parameterStoresLocaleInSessionAndGoesOn() throws Exception {
		assertEquals(Locale.US, sessionLocale("en", null));
		// A non-null request shows the filter passed the request down the chain.
		assertNotNull(chain.getRequest());
		assertEquals(Locale.CHINA, sessionLocale("ZH_CN", null));
	}

	@Test
	public void headerCountsWithoutParameterAndParameterWins() throws Exception {
		assertEquals(Locale.US, sessionLocale(null, "en_us"));
		assertEquals(Locale.CHINA, sessionLocale("zh-cn", "en"));
	}

	@Test
	public void blankGivesChineseAndUnrecognisedMakesNoSession() throws Exception {
		assertEquals(Locale.CHINA, sessionLocale(null, null));
		assertEquals(Locale.CHINA, sessionLocale(" ", null));
		// getSession(false) returns null when no session exists, proving "fr" was ignored without
		// creating one.
		assertNull(filter("fr", null, null).getSession(false));
	}

	@Test
	public void boundResolverGetsLocale() throws Exception {
		LocaleResolver resolver = new CookieLocaleResolver();
		MockHttpServletRequest request = filter("en", null, resolver);
		assertEquals(Locale.US, resolver.resolveLocale(request));
		assertNull(request.getSession(false));
	}

	@Test
	public void resolverErrorIsCaughtAndRequestGoesOn() throws Exception {
		// FixedLocaleResolver throws on setLocale, so this exercises the filter's error path.
		filter("en", null, new FixedLocaleResolver(Locale.CHINA));
		assertNotNull(chain.getRequest());
	}
}

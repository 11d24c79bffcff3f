/*
 * Servlet filter that runs on every request, takes a "lang" value from the query parameter or else
 * the header, and defaults a missing or blank value to zh-cn. It turns that value into a zh_CN or
 * en_US locale before passing the request on. The locale is stored through the request's Spring
 * LocaleResolver when one is bound, otherwise in the session. Exceptions thrown while resolving
 * the locale are logged, and the chain still runs.
 */
package com.lc.ibps.cloud.i18n;

import java.io.IOException;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;
import org.springframework.web.servlet.support.RequestContextUtils;

@WebFilter(filterName = "i18nFilter", urlPatterns = "/*", asyncSupported = true)
public class I18nFilter implements Filter {

	private static Logger logger = LoggerFactory.getLogger(I18nFilter.class);

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;

		try {
			String key = "lang";
			// The header is read only when the parameter is null; an empty parameter hides the
			// header and then falls to the zh-cn default.
			String lang = Optional.ofNullable(httpRequest.getParameter(key)).orElse(httpRequest.getHeader(key));

			if (logger.isDebugEnabled()) {
				logger.debug("the parameter lang is {}.", lang);
			}
			if (Objects.isNull(lang) || lang.trim().length() == 0) {
				lang = "zh-cn";
			}

			setLocale(httpRequest, httpResponse, lang);
		} catch (Exception e) {
			logger.error("i18n filter error:", e);
		}

		// Kept outside the try so the request goes on even when setting the locale failed.
		chain.doFilter(request, response);
	}

	private void setLocale(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String lang) {
		LocaleResolver localeResolver = RequestContextUtils.getLocaleResolver(httpRequest);
		if (logger.isDebugEnabled()) {
			logger.debug("the localeResolver is {}.", localeResolver);
		}

		// The resolver is a request attribute set by Spring's DispatcherServlet, which runs after
		// filters. When it is absent, the locale goes straight into the session key that
		// SessionLocaleResolver reads, and getSession() creates a session if none exists.
		if (localeResolver == null) {
			// Only these exact spellings match, ignoring case. Values such as "fr" or "en-us"
			// match no branch and leave the locale unchanged.
			if ("zh-cn".equalsIgnoreCase(lang) || "zh_cn".equalsIgnoreCase(lang)) {
				httpRequest.getSession().setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, new Locale("zh", "CN"));
			} else if ("en".equalsIgnoreCase(lang) || "en_us".equalsIgnoreCase(lang)) {
				httpRequest.getSession().setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, new Locale("en", "US"));
			}
		} else {
			if ("zh-cn".equalsIgnoreCase(lang) || "zh_cn".equalsIgnoreCase(lang)) {
				localeResolver.setLocale(httpRequest, httpResponse, new Locale("zh", "CN"));
			} else if ("en".equalsIgnoreCase(lang) || "en_us".equalsIgnoreCase(lang)) {
				localeResolver.setLocale(httpRequest, httpResponse, new Locale("en", "US"));
			}
		}
	}

	@Override
	public void destroy() {

	}

}

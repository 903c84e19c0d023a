/*
 * Lets a request through only when its Referer header names one of the allowed values, and
 * otherwise redirects it. The allowed list and the redirect target come from the init parameters
 * named by REFERER and REDIRECT in the stored FilterConfig. If either parameter is absent, every
 * request passes on unchecked.
 */
package com.cj.refer;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** This is simple servlet filter to check for referer */
public class ForceRefererFilter implements Filter, ForceRefererFilterInterface {

	private static boolean no_init = true;
	
	/** filter config */
	private FilterConfig config = null;
	
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		if(config == null) return;
		HttpServletRequest hreq = (HttpServletRequest) req;
		HttpServletResponse hres =(HttpServletResponse) res;
		
		String allowed = config.getInitParameter(REFERER);
		
		String redirect = config.getInitParameter(REDIRECT);
		
		String referer = hreq.getHeader("referer");
		
		if(allowed == null || redirect == null) {
			chain.doFilter(req, res);
			return;
		}
		
		if(referer == null) {
			hres.sendRedirect(redirect);
			return;
		}
		else {
			if(!checkRef(referer,allowed)) { hres.sendRedirect(redirect); return; }
			else chain.doFilter(req, res);
		}
	
	}
	
	/** Checks whether one of the comma-separated allowed values starts in the referer before its path */
	private boolean checkRef(String referer, String allowed) {
		int path = referer.replaceFirst("(//[^/?#]*)[/?#].*", "$1").length();
		// Commas and whitespace both separate values, so "a.com, b.com" yields two tokens.
		StringTokenizer st = new StringTokenizer(allowed,", \t\r\n");		
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			int found = referer.indexOf(token);
			if(found >= 0 && found < path) return true;
		}
		
		return false;
	}
	
	public void destroy() {}
	
	public void setFilterConfig(FilterConfig config) {
		// no_init is static, so this takes effect only while no instance has been configured yet.
		if(!no_init) return;
		this.config = config;
		no_init = false;
	}
	
	public FilterConfig getFilterConfig() { return config; }

	public void setFilterConfig(String value) {}
	
	public void init(FilterConfig config) throws ServletException {
		this.config = config;
		no_init = false;
	}
}

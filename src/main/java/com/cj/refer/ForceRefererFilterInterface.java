package com.cj.refer;

public interface ForceRefererFilterInterface {

	/** The copyright message */
	public static final String CPR = "&copy;&nbsp;<a href=\"mailto:info@vendor.example\">Vendor</a>&nbsp;"; 
	
	/** Version of this filter */
	public static final String VERSION = "ver. 1.3";
	
	/** Parameter for referer */
	public static final String REFERER = "referer";
	
	/** Parameter for redirect for invalid referers */
	public static final String REDIRECT = "redirect";
	
}

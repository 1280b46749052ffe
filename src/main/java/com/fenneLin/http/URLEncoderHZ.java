/*
 * URL-encodes only runs of CJK ideographs in a string and leaves all other characters as they are.
 */
package com.fenneLin.http;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLEncoderHZ {
	
	private static Pattern p;
	private static String zhPattern = "[\u4e00-\u9fa5]+";
	
	
    public static String encode(String input,String charset) {
        String output = "";
        try { 
			if (p == null) {
				p = Pattern.compile(zhPattern);
			}
			Matcher m = p.matcher(input);
			StringBuffer b = new StringBuffer();
			while (m.find()) {
				m.appendReplacement(b, URLEncoder.encode(m.group(0), charset));					
			}
			m.appendTail(b);
			output = b.toString();
        } catch (Exception e) {
        	
        }
        // Any exception, including an unsupported charset, leaves the result empty.
        return output;
    }


}

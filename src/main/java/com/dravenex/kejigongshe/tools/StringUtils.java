/*
 * Provides string helpers for blank checks and for converting line breaks between HTML and plain
 * text.
 */
package com.dravenex.kejigongshe.tools;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为空(null、""或只含空白)
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 页面(HTML)文本转为Android文本: 换行标签变成换行符
	 */
	public static String html2Android(String html) {
		if (html == null) {
			return null;
		}
		// The match ignores case and allows spaces and a closing slash, so "a<BR />b" becomes a,
		// newline, b; other tags are left as they are.
		return html.replaceAll("(?i)<br\\s*/?>", "\n");
	}

	/**
	 * Android文本转为页面(HTML)文本: 换行符变成换行标签
	 */
	public static String android2Html(String text) {
		if (text == null) {
			return null;
		}
		// CRLF is folded to LF first, so "a\r\nb" yields the single tag "a<br>b" and no stray
		// carriage return.
		return text.replace("\r\n", "\n").replace("\n", "<br>");
	}
}

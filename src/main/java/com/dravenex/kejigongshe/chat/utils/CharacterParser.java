package com.dravenex.kejigongshe.chat.utils;

import java.util.Locale;

/**
 * 汉字转拼音首字母：一级汉字在GB2312中按拼音排序，按编码区间得到首字母；
 * 其它字符原样(小写)保留。例如 "张三" 得到 "zs"，"Tom" 得到 "tom"。
 */
public class CharacterParser {

	/** 各首字母在GB2312一级汉字中的起始编码，最后一个为结束编码 */
	private static final int[] LETTER_CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481,
			55290 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o',
			'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 单个字符的拼音首字母，不是一级汉字时返回0
	 */
	private char getLetter(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length < 2) {
				return 0;
			}
			int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
			for (int i = 0; i < LETTERS.length; i++) {
				if (code >= LETTER_CODES[i] && code < LETTER_CODES[i + 1]) {
					return LETTERS[i];
				}
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * 把一段文字转为拼音(首字母)
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c < 128) {
				buffer.append(Character.toLowerCase(c));
			} else {
				char letter = getLetter(c);
				buffer.append(letter != 0 ? letter : c);
			}
		}
		return buffer.toString().toLowerCase(Locale.US);
	}
}

/*
 * Converts text to lowercase, toneless pinyin through pinyin4j, and is reached through the single
 * shared instance returned by getInstance().
 */
package com.dravenex.kejigongshe.chat.utils;

import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(全拼，小写，不带声调，ü写作v)；其它字符原样(小写)保留。
 * 例如 "张三" 得到 "zhangsan"，"Tom" 得到 "tom"。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把一段文字转为拼音
	 */
	public String getSelling(String chs) {
		// Null input yields an empty string instead of throwing.
		if (chs == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		try {
			// The empty separator joins syllables with no spaces, and the final true keeps
			// non-Chinese characters, so "A1张" becomes "a1zhang".
			return PinyinHelper.toHanYuPinyinString(chs, format, "", true).toLowerCase(Locale.US);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			// If pinyin4j rejects the format, the input comes back only lowercased, with its
			// Chinese characters left as they are.
			return chs.toLowerCase(Locale.US);
		}
	}
}

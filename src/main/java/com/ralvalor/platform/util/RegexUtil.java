package com.ralvalor.platform.util;

import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 *
 */
public class RegexUtil {

	/**
	 * 判断字符串是否匹配正则表达式
	 * @param regex 正则表达式
	 * @param str 待判断的字符串
	 * @return 匹配时返回true
	 */
	public static boolean check(String regex, String str) {
		return Pattern.matches(regex, str);
	}
}

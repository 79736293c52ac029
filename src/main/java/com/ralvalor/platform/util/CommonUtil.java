/*
 * Static helpers that parse strings into numbers and dates in the fixed yyyy-MM-dd HH:mm:ss
 * pattern, round doubles to two decimals, produce random values and evaluate templated arithmetic.
 * Templates go through substitute, which fills $i$ markers, then CaculateUtil.computeString, then
 * the two-decimal or percent formatter. stringToInt, stringToLong and longStrToDate return 0 or
 * null on blank input and let parse exceptions propagate, while stringToDate catches its
 * ParseException. No state is shared between calls apart from the format constant.
 */
package com.ralvalor.platform.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 工具类
 *
 */
public class CommonUtil {

	/**
	 * 标准化日期输出
	 */
	public final static String strFormat = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 字符串转换为int，空串转为0，只要有异常直接抛出
	 */
	public static int stringToInt(String s) {
		if(StringUtils.isBlank(s)) {
			return 0;
		}
		return Integer.parseInt(s);
	}
	
	/**
	 * 字符串转换为long，空串转为0，只要有异常直接抛出
	 */
	public static long stringToLong(String s) {
		if(StringUtils.isBlank(s)) {
			return 0;
		}
		return Long.parseLong(s);
	}
	
	/**
	 * 字符串转为date
	 * @param s 符合标准化format格式的日期字符串
	 * @return
	 */
	public static Date stringToDate(String s) {
		Date result = null;
		if(StringUtils.isBlank(s)) {
			return null;
		}
		try {
			// SimpleDateFormat holds mutable parsing state, so each call builds its own instance.
			SimpleDateFormat df = new SimpleDateFormat(strFormat);
			result = df.parse(s);
		} catch (ParseException e) {
			// On a parse failure the trace is printed and null is returned.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * date转化为String(按照标准的strFormat格式化日期)
	 * @param d
	 * @return
	 */
	public static String dateToString(Date d) {
		SimpleDateFormat df = new SimpleDateFormat(strFormat);
		return df.format(d);
	}
	
	/**
	 * date转化为String, 按照formatStr格式输出日期
	 */
	public static String dateToStringByFormatStr(Date d,String formatStr) {
		SimpleDateFormat df = new SimpleDateFormat(formatStr);
		return df.format(d);
	}
	
	/**
	 * long型转换为Date
	 */
	public static Date longToDate(long l) {
		return new Date(l);
	}
	
	/**
	 * Long型字符串转为Date
	 * longStr为空 null
	 */
	public static Date longStrToDate(String s) {
		if(StringUtils.isBlank(s)) {
			return null;
		}
		long l = Long.parseLong(s);
		return new Date(l);
	}
	
	/**
	 * 判断字符串是否为空，如果是空字符串，返回空格，而不是null或者空串
	 * @param s
	 * @return
	 */
	public static  String blankStrToNot(String s) {
		if(StringUtils.isBlank(s)) {
			return " ";
		}else {
			return s;
		}
	}
	
	/**
	 * date若为null。将其改为前一天
	 */
	public static Date nullDateToNow(Date d) {
		if(d == null) {
			// A null date is replaced by the same time yesterday, not by the current time.
			return getLastDate();
		}else {
			return d;
		}
	}
	
	/**
	 * 对传入的字符串进行累加
	 */
	public static  String getAll(String... values) {
		String result = null;
		if(values==null || values.length == 0) {
			return result;
		}else {
			int sum = 0;
			for(int i=0; i<values.length; i++) {
				// A non-integer entry throws NumberFormatException; ("1","2") gives "3".
				sum += Integer.parseInt(values[i]);
			}
			result = Integer.toString(sum);
			return result;
		}
	}

	/**
	 * 返回[0, limitNum)范围内的随机数
	 * @param limitNum
	 * @return
	 */
	public static Double getRandomNum(int limitNum) {
		return Math.random() * limitNum;
	}
	
	/**
	 * 产生[start, end+1)范围内的随机数，保留两位小数
	 * @param start 开始大小
	 * @param end 结束大小
	 * @return
	 */

	public static Double genRandom(int start, int end) {
		// The modulo binds before the addition. For (1,3), random*10*4 lies in [0,40), %3 gives
		// [0,3), and adding 1 gives [1,4) before rounding.
		return CommonUtil.formatDouble(start+Math.random()*10*(end-start+2)%(end-start+1));
	}
	
	/**
	 * 保留两位的double精度
	 */
	public static double formatDouble(double value) {
		// Rounds with DecimalFormat's default half-even mode, so 3.14159 gives "3.14", which
		// parses back to 3.14.
		DecimalFormat df = new DecimalFormat("##.00");
		return Double.parseDouble(df.format(value));
	}
	
	/**
	 * 保留两位的double转字符串
	 */
	public static String formatDoubleToStr(double value) {
		// Double.toString drops trailing zeros, so 2.5 gives "2.5", whereas formatDoubleToString
		// gives "2.50".
		return Double.toString(formatDouble(value));
	}
	
	/**
	 * 保留两位的double 到字符串
	 */
	public static String formatDoubleToString(double value) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}
	
	/**
	 * 百分比转换，乘以100并保留两位小数；random为true时将小于5或大于100的结果随机调整到5到100之间
	 */
	public static String formatDoublePercent(String value, boolean random) {
		if(StringUtils.isBlank(value)) {
			value="0.00";
		}
		Double d = Double.parseDouble(value) * 100;
		if(random) {
			// With random on, "0.02" becomes 2.0, which is below 5 and is replaced by a value in
			// [5,10); "1.2" becomes 120, which is replaced by one in (95,100].
			if(d < 5) {
				d= 5+getRandomNum(5);
			}
			if(d > 100) {
				d= 100-getRandomNum(5);
			}
		}
		d = formatDouble(d);
		return d.toString();
	}
	
	/**
	 * 对数组值累加并返回成double
	 */
	public static double getAllArraySum(String... values) {
		double sum = 0;
		// An empty array skips the loop and returns 0.
		for(int i=0; i < values.length; i++) {
			sum = sum + Double.parseDouble(values[i]);
		}
		return sum;
	}
	
	/**
	 * 对str中的$i$元素逐个替换
	 * @param str 待替换的字符串
	 * @param values 替换的值
	 * @return 替换后的字符串
	 */
	public static String substitute(String str, String... values) {
		if(str == null) {
			return "";
		}
		int len    = values.length;
		for(int i=0;i<len;i++){
			// replaceAll reads values[i] as a regex replacement, where $ and backslash have
			// special meaning; ("$0$+$1$", "3", "4") gives "3+4".
			str = str.replaceAll("\\$"+i+"\\$",values[i]);
		}
		return str;
	}
	
	/**
	 * 替换字符串中的标志位并计算表达式
	 * @param str 类似这种字符串：$0$+$1$/$1$*(1-$2$/$4$)*20
	 * @param values 各标志位对应的值
	 * @return 返回运算后的结果
	 */
	public static String caclulate(String str, String... values) {
		String expression = substitute(str, values);
		// computeString returns the result as text, which is parsed back to double and rounded to
		// two places.
		return formatDoubleToStr(Double.parseDouble(CaculateUtil.computeString(expression)));
	}
	
	/**
	 * 同caclulate，结果按百分比输出
	 */
	public static String caclulatePercent(String str, String... values) {
		String expression = substitute(str, values);
		return formatDoublePercent(CaculateUtil.computeString(expression), true);
	}
	
	/**
	 * 获得前一天的时间（在本年内滚动）
	 */
	public static Date getLastDate() {
		Calendar cd = Calendar.getInstance();
		// roll changes the day without changing the year, so on January 1 this gives December 31
		// of the same year.
		cd.roll(Calendar.DAY_OF_YEAR, -1);
		return cd.getTime();
	}
	
	/**
	 * 获得前一天的时间（在本年内滚动） Long型
	 */
	public static long getLongLastDate() {
		Calendar cd = Calendar.getInstance();
		cd.roll(Calendar.DAY_OF_YEAR, -1);
		return cd.getTime().getTime();
	}
	
	/**
	 * Long格式的时间（单位为1/100秒）转为String
	 */
	public static String formatLongTimeToString(Long time) {
		if(time != null) {
			// Units are hundredths of a second, so a day is 8,640,000. For 9,000,000: day 1, hour
			// (360,000/360,000)=1, minutes 0, seconds 0. Leftover hundredths are dropped.
			long day = time/(24*60*60*100);
			long hour = (time%(24*60*60*100))/(60*60*100);
			long munite = (time%(60*60*100))/(60*100);
			long second = (time%(60*100))/(100);
			return new StringBuffer().append(day).append("天").append(hour).append("小时").append(munite).append("分钟").append(second).append("秒").toString();
		} else {
			return "0天0小时0分钟0秒";
		}
	}
	
	/**
	 * 判断list是否为空
	 * @param list
	 * @return
	 */
	public static boolean isListBlank(List list) {
		if(list == null || list.isEmpty()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断string是不是数字
	 * @param str
	 * @return
	 */
	public static boolean isNum(String str) {
		// The pattern's * allows zero digits, so this check is what rejects empty and
		// whitespace-only input. Signs and decimal points do not match.
		if (str == null || str.trim().length() == 0) {
			return false;
		}
		String regex = "^[0-9]*$";
		return RegexUtil.check(regex, str);
	}
}

/*
 * Checks CommonUtil's evaluation of expressions with $n$ placeholders, its percentage variant, the
 * numeric-string test, the round trip between dates and strings, and the formatting of durations.
 */
package com.ralvalor.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void caclulateTheJavadocExpression() {
		// 1+2/2*(1-3/5)*20 = 9
		assertEquals("9.0", CommonUtil.caclulate("$0$+$1$/$1$*(1-$2$/$4$)*20", "1", "2", "3", "4", "5"));
		assertEquals("-2.5", CommonUtil.caclulate("$0$-$1$*1.5", "0.5", "2"));
		// 1/4 = 0.25, times 100 gives "25.0".
		assertEquals("25.0", CommonUtil.caclulatePercent("$0$/$1$", "1", "4"));
		// An unbalanced parenthesis raises IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CommonUtil.caclulate("($0$+1", "1"));
	}

	@Test
	public void isNum() {
		assertTrue(CommonUtil.isNum("2024"));
		assertFalse(CommonUtil.isNum("20a4"));
		// A blank string does not count as a number.
		assertFalse(CommonUtil.isNum(" "));
	}

	@Test
	public void datesAndTimes() {
		assertEquals("2024-05-06 07:08:09", CommonUtil.dateToString(CommonUtil.stringToDate("2024-05-06 07:08:09")));
		// A date written with slashes does not parse, and the method returns null.
		assertNull(CommonUtil.stringToDate("2024/05/06"));
		// 时间单位为1/100秒
		assertEquals("1天1小时1分钟1秒", CommonUtil.formatLongTimeToString((86400L + 3600 + 60 + 1) * 100));
		// A null duration is formatted as zero in every unit.
		assertEquals("0天0小时0分钟0秒", CommonUtil.formatLongTimeToString(null));
	}

}

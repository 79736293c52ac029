/*
 * Evaluates arithmetic expressions by recursive descent over a single string, with the cursor pos
 * shared by the parse methods. parseExpression handles + and -, parseTerm handles * and /, and
 * parseFactor handles unary minus, parentheses and numbers, so * and / bind tighter and operators
 * of equal rank apply left to right; for example, "1+2*3" gives 7.0.
 */
package com.ralvalor.platform.util;

/**
 * 四则运算表达式计算工具类<br>
 * 支持带小数的数字、+ - * /及括号，例如：1+2/2*(1-3/5)*20
 *
 */
public class CaculateUtil {

	private static final String ILLEGAL_EXPRESSION = "表达式非法：";

	private final String expression;

	/**
	 * Index of the next unread character; each successful eat advances it by one.
	 */
	private int pos;

	private CaculateUtil(String expression) {
		this.expression = expression;
	}

	/**
	 * 计算四则运算表达式
	 * @param expression 表达式，例如：1+2/2*(1-3/5)*20
	 * @return 计算结果的字符串，可由Double.parseDouble读取
	 * @throws IllegalArgumentException 表达式非法时抛出
	 */
	public static String computeString(String expression) {
		CaculateUtil caculator = new CaculateUtil(expression);
		double value = caculator.parseExpression();
		// Rejects input the grammar stopped short of: "1+2)" parses to 3 but leaves pos at 3, not
		// 4; spaces are never skipped, so "1 + 2" fails here too.
		if (caculator.pos != expression.length()) {
			throw new IllegalArgumentException(ILLEGAL_EXPRESSION + expression);
		}
		return String.valueOf(value);
	}

	/**
	 * 表达式：项 {(+|-) 项}
	 */
	private double parseExpression() {
		double value = parseTerm();
		while (true) {
			if (eat('+')) {
				value += parseTerm();
			} else if (eat('-')) {
				value -= parseTerm();
			} else {
				return value;
			}
		}
	}

	/**
	 * 项：因子 {(*|/) 因子}
	 */
	private double parseTerm() {
		double value = parseFactor();
		while (true) {
			if (eat('*')) {
				value *= parseFactor();
			} else if (eat('/')) {
				// Division is done in double, so dividing by zero gives Infinity or NaN instead of
				// an exception.
				value /= parseFactor();
			} else {
				return value;
			}
		}
	}

	/**
	 * 因子：[-] (数字 | '(' 表达式 ')')
	 */
	private double parseFactor() {
		if (eat('-')) {
			// Recursion allows stacked signs: "--2" gives 2.0.
			return -parseFactor();
		}
		if (eat('(')) {
			double value = parseExpression();
			if (!eat(')')) {
				throw new IllegalArgumentException(ILLEGAL_EXPRESSION + expression);
			}
			return value;
		}
		// Scans a run of digits and dots; an empty or malformed run, such as "" or "1.2.3", makes
		// parseDouble throw, and that is reported as an illegal expression.
		int start = pos;
		while (pos < expression.length() && (Character.isDigit(expression.charAt(pos)) || expression.charAt(pos) == '.')) {
			pos++;
		}
		try {
			return Double.parseDouble(expression.substring(start, pos));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException(ILLEGAL_EXPRESSION + expression, e);
		}
	}

	private boolean eat(char c) {
		if (pos < expression.length() && expression.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}
}

package com.pribenix.utils;

import java.io.Serializable;

/**
 * 该类的目的是用于把字符串中的前部分和后部分分离开。
 */
public class NameParser implements Serializable {
	private String prefix;
	private String suffix;

	/**
	 * 按指定的分隔符把字符串分成前部和后部，
	 * 这些字符串可以由 <code>getPrefix()</code> 和 <code>getSuffix()</code> 返回。
	 * <p><b>注意：</b>如果找不到分隔符，前部就是原来的字符串，后部为 null。
	 * @param s 要分离的字符串
	 * @param delim 分隔符
	 * @param toLeft 为 true 时在最后一个分隔符处分开，否则在第一个分隔符处分开
	 */
	public NameParser(String s, char delim, boolean toLeft) {
		int dotIndex = -1;

		// For example, "a.b.c" with '.' gives "a.b" and "c" when toLeft, otherwise "a" and "b.c".
		if (toLeft)
			dotIndex = s.lastIndexOf(delim);
		else
			dotIndex = s.indexOf(delim);

		if (dotIndex == -1) {
			prefix = s;
		} else {
			prefix = s.substring(0, dotIndex);
			// A trailing delimiter gives an empty suffix, not null.
			suffix = s.substring(dotIndex + 1);
		}
	}

	/**
	 * 返回分隔符前的字符串
	 * @return 返回分隔符前的字符串
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * 返回分隔符后的字符串
	 * @return 返回分隔符后的字符
	 */
	public String getSuffix() {
		return suffix;
	}
}

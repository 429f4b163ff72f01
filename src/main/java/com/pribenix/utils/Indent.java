package com.pribenix.utils;

/**
 * 这个类给需要一个参数 <b>indent</b> 的方法提供缩进空间。 */
public class Indent {
	private Indent() {
	}

	/**
	 * 创建缩进空间。
	 * @param level 缩进空间的大小
	 * @return 指定大小的字符串
	 */
	public static String indent(int level) {
		// A negative level throws NegativeArraySizeException from this constructor.
		StringBuffer buf = new StringBuffer(level);
		for (int i = 0; i < level; i++)
			buf.append(' ');
		return buf.toString();
	}

	/**
	 * 给指定的 <code>StringBuffer</code> 添加一些缩进空间。
	 * @param s StringBuffer  指定的<code>StringBuffer</code>
	 * @param level int 缩进空间的大小
	 * @return  加入缩进字符后的 <code>StringBuffer</code>。
	 */
	public static final StringBuffer indent(StringBuffer s, int level) {
		// Appends to s itself and returns it. A zero or negative level adds nothing.
		for (int i = 0; i < level; i++)
			s.append(' ');
		return s;
	}
}

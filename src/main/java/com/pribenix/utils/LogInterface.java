package com.pribenix.utils;

import java.io.Writer;

/**
 * 在指定的设备上产生日志文本的接口。
 */
public interface LogInterface {

	/**
	 * 关闭日志对象所占用的资源。
	 */
	void close();

	/**
	 * 刷新日志流。
	 */
	void flush();

	/**
	 * 获取日志的级别。
	 * @param facility 指定的设备。
	 * @return <code>int[]</code>日志的级别。
	 */
	int[] getLevel(String facility);

	/**
	 * 返回日志格式。
	 * @return 日志格式。
	 */
	String getLogFormat();

	/**
	 * 返回日志文本。
	 * @return 日志文本。
	 */
	Writer getLogStream();

	/**
	 * 通过指定一个设备、一个最小的和一个最大的日志级别来限制该设备的日志级别。
	 * 例如，把一个值传给 <i>minLevel</i> 和 <i>maxLevel</i>，就可以去决定这个日志针对将要处理的特定消息。
	 * @param facility 指定的设备。
	 * @param minLevel 最小日志件级别。
	 * @param maxLevel 最大日志件级别。
	 */
	void setLevel(String facility, int minLevel, int maxLevel);

	/**
	 * 设置日志格式。
	 * @param format 指定的日志格式。
	 */
	void setLogFormat(String format);

	/**
	 * 按照指定的日志对象，日志级别以及日志信息，把日志信息写入到日志文件的尾部。
	 * @param facility 指定的日志对象，典型的如写异常信息的模块或者类。
	 * @param level 指定的日志的级别。
	 * @param msg 日志信息，例如异常信息。*/
	void write(LogFacility facility, int level, String msg);

	/**
	 * 按照指定的 <code>facility</code> 对象，日志级别和<code>Throwable </code>对象，将错误信息写入到日志文件中。
	 * @param facility指定的 <code>facility</code> 对象，典型的如写异常信息的模块或者类。
	 * @param level指定的日志的级别。
	 * @param t出错的对象。
	 */
	void write(LogFacility facility, int level, Throwable t);
}

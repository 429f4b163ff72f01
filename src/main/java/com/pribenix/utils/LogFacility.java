package com.pribenix.utils;

import java.util.ResourceBundle;

/**
 * 在日志中维护一个 <i>facility</i>。
 */
public interface LogFacility {

	/**
	 * 返回 facility。
	 * @return facility。
	 */
	String getFacility();

	/**
	 * 返回 facility 所提供的资源。
	 * @return 所提供的资源。
	 */
	ResourceBundle getResourceBundle();

	/**
	 * 从 facility 的资源中返回格式化后的消息。
	 * @return 消息字符串。
	 */
	String getString(String msg);

	/**
	 * 从 facility 的资源中返回用参数格式化后的消息。
	 * @return 消息字符串。
	 */
	String getString(String msg, Object[] arguments);

	/**
	 * 如果为true，警告在标准的错误流输出设备上打印出来。
	 * @return boolean 消息是否作为警告打印出来。
	 */
	boolean getWarning();

	/**
	 * 设置该消息是否作为警告打印出来。
	 * @param warn 如果为true，警告将在标准的错误流输出设备上印出来。
	 */
	void setWarning(boolean warn);
}

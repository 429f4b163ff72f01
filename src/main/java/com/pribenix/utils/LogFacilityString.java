package com.pribenix.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 这个类的功能是：在日志中保持一个设备，以便产生事件的类的特定的信息。
 */
public class LogFacilityString implements LogFacility {

	private String facility;
	private ResourceBundle bundle;
	private boolean warn = true;
	/**
	 * Shared argument array for the one-argument getString.
	 */
	private static final Object[] empty = new Object[]{};

	/**
	 * 为日志建立一个设备。
	 * @param facility 指定的设备。
	 * @param bundle 该设备的资源。
	 */
	public LogFacilityString(String facility, ResourceBundle bundle) {
	    this.facility = facility;
	    this.bundle = bundle;
	}

	/**
	 * 设备的返回。
	 * @return 该设备
	 */
	public String getFacility() {
	    return facility;
	}

	/**
	 * 设备资源的返回。
	 * @return 设备的资源
	 */
	public ResourceBundle getResourceBundle() {
	    return bundle;
	}

	/**
	 * 从设备的资源中返回格式化后的消息。找不到键时，如果开启警告则打印到标准错误流。
	 * @param msg 指定的消息。
	 * @return 消息字符串。
	 */
	public String getString(String msg) {
		try {
			// The text still passes through MessageFormat, so quotes and braces in the bundle
			// follow its rules even with no arguments.
			return MessageFormat.format(bundle.getString(msg), empty);
		} catch (MissingResourceException ex) {
			// The warning can be turned off, but the exception is always rethrown.
			if (warn)
				System.err.println("Cannot find key \"" + ex.getKey() + "\"");
			throw ex;
		}
	}


	/**
	 * 从设备的资源中返回用参数格式化后的消息。找不到键时，如果开启警告则打印到标准错误流。
	 * @param msg 指定的消息。
	 * @param arguments 指定消息的参数。
	 * @return 消息字符串。
	 */
	public String getString(String msg, Object[] arguments) {
		try {
			return MessageFormat.format(bundle.getString(msg), arguments);
		} catch (MissingResourceException ex) {
			if (warn)
				System.err.println("Cannot find key \"" + ex.getKey() + "\"");
			throw ex;
		}
	}

	/**
	 * @return boolean 如果为true，警告在标准的错误流输出设备上打印出来。
	 */
	public boolean getWarning() {
		return warn;
	}

	/**
	 * 设置该消息是否作为警告打印出来。
	 * @param warn 如果为true，警告在标准的错误流输出设备上打印出来。
	 */
	public void setWarning(boolean warn) {
		this.warn = warn;
	}
}

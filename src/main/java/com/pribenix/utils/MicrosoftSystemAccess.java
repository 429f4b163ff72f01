package com.pribenix.utils;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * 访问系统级特征的类 <br> 用于访问能够引起 <code>SecurityException</code> 的系统资源，
 * 每次访问前先通过 <code>PolicyEngine</code> 声明权限。
 */
public class MicrosoftSystemAccess extends SystemAccess {

	/**
	 * Constructor that asserts the necessary privilege
	 */
	public MicrosoftSystemAccess() {
		// Asserts every permission kind the methods of this class use.
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
	}

	/**
	 * 取得一个输入流。
	 * @param   file 指定的文件
	 */
	public InputStream fileInputStream(String file) throws IOException {
		// Each accessor asserts its permission right before the guarded call rather than relying
		// on the constructor's assertion.
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		return new FileInputStream(file);
	}

	/**
	 * 取得一个输出流。
	 * @param file 指定的文件
	 */
	public OutputStream fileOutputStream(String file) throws IOException {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		return new FileOutputStream(file);
	}

	/**
	 * 取得一个文件读取器。
	 * @param file 指定的文件
	 */
	public Reader fileReader(String file) throws IOException {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		return new FileReader(file);
	}

	/**
	 * 取得一个文件写入器。
	 * @param file 指定的文件
	 */
	public Writer fileWriter(String file) throws IOException {
		PolicyEngine.assertPermission(PermissionID.FILEIO);
		return new FileWriter(file);
	}

	/**
	 * 返回系统属性的布尔值。
	 * @param   name 指定的属性
	 * @return  系统属性的布尔值
	 */
	public boolean getBoolean(String name) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// True only when the property exists and equals "true", ignoring case.
		return Boolean.getBoolean(name);
	}

	/**
	 * 返回系统的整型值。 
	 * @param name 系统属性。
	 * @return 属性的整型值。如果属性没有定义，则返回null。
	 */
	public Integer getInteger(String name) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// Also null when the property value is not a valid number.
		return Integer.getInteger(name);
	}

	/**
	 * 返回系统的整型值。
	 * @param name 系统属性。
	 * @param val 默认值。
	 *@return 属性的整型值。如果属性没有定义，则返回val
	 */
	public Integer getInteger(String name, int val) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// The default is also used when the value is not a valid number.
		return Integer.getInteger(name, val);
	}

	/**
	 * 返回系统的长型值。
	 * @param name 系统属性。
	 *@return 属性的长型值。如果属性没有定义，则返回null。
	 */
	public Long getLong(String name) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// Also null when the property value is not a valid number.
		return Long.getLong(name);
	}

	/**
	 * 返回系统的长型值。
	 * @param name 系统属性。
	 * @param val 默认值。
	 *@return 属性的长型值。如果属性没有定义，则返回val。
	 */
	public Long getLong(String name, long val) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		return Long.getLong(name, val);
	}

	/**
	 * Get the system properties.
	 * @return  system properties
	 */
	public Properties getProperties() {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// These are the live system properties, so changes to them affect the whole VM.
		return System.getProperties();
	}

	/**
	 * 根据指定的键值，获取该系统属性的值。
	 * @param name 指定的键值。
	 * @return  系统属性
	 */
	public String getProperty(String name) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		return System.getProperty(name);
	}

	/**
	 * 运用给定的默认值，根据指定的键值获取该系统的属性。
	 * @param name 指定的键值。
	 * @param defaultValue  默认值。
	 * @return  系统属性 如果属性不存在，则返回默认值
	 */
	public String getProperty(String name, String defaultValue) {
		PolicyEngine.assertPermission(PermissionID.PROPERTY);
		// The default applies only when the property is absent.
		return System.getProperty(name, defaultValue);
	}

	/**
	 * 加载系统库
	 */
	public void loadLibrary(String libName) {
		PolicyEngine.assertPermission(PermissionID.SYSTEM);
		// System.loadLibrary maps the name to the platform's library file name.
		System.loadLibrary(libName);
	}
}

package com.pribenix.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 日志类
 *******************************************
 下面是有关配置的参数
 *  pribenix.logformat  日志的格式
 *************************************
 */
public class Log implements LogInterface {

	/**日志级别 1、危机*/
	public static final int CRITICAL = 1;
	/**日志级别 1、报警*/
	public static final int ALARM = 1;
	/**日志级别 2、错误*/
	public static final int ERROR = 2;
	/**日志级别 3、警告*/
	public static final int WARN = 3;
	/**日志级别 4、信息*/
	public static final int INFO = 4;
	/**日志级别 5、调试*/
	public static final int DBG1 = 5;
	/**日志级别 6*/
	public static final int DBG2 = 6;
	/**日志级别 7*/
	public static final int DBG3 = 7;

	/**
	 * Indexed by level minus 1, so ALARM, which shares value 1 with CRITICAL, prints as CRITICAL.
	 */
	private static final String[] LOG_LEVELS = {"CRITICAL","ERROR","WARN","INFO","DBG1","DBG2","DBG3"};

	/**
	 * %T writes the thread name and %t the time, as mapped in parseFormatStr.
	 */
	private static final String DEF_LOG_FORMAT = "{%T} [%t] (%L) <%F> %m";

	/**
	 * Maps a facility name to its {min, max} pair. Unlisted facilities use defLevels, which by
	 * default passes levels 0 to ERROR.
	 */
	private Hashtable logLevels = new Hashtable();


  /** 默认是错误和危机 */
	private int[] defLevels = {0,Log.ERROR};

	//4 byte integers used to represent the format tokens
	private static final int ORIGINAL = 100,
													 THREAD = 101,
													 TIME = 102,
													 LEVEL = 103,
													 FACILITY = 104,
													 MESSAGE = 105;

	private static final char PERCENT_SIGN = '%';
	private static final String POSSIBLE_FORMAT = "TtLFm";

	/**
	 * These are parallel arrays: entry i is either a literal with type ORIGINAL, or an empty
	 * string plus a token type. They are static, so all Log instances share one format.
	 */
	private static String[] logFormatStrArray;
	private static int[] logFormatTypeArray;
	private static StringBuffer logFormatStr;


	//Hold the stream where the error messages are written
	protected Writer out;

	/**
	 * 创建一个默认的日志对象。默认的日志对象是写到标准输出流上。
	 */
	public Log() {
		out = new OutputStreamWriter(System.out);
	}

	/**
	 * 创建一个日志对象，并指定一个输出流。
	 * @param out Writer  指定的输出流
	 */
	public Log(Writer out) {
		// Rejecting null here means write never has to check out.
		if (out == null)
			throw new NullPointerException(UtilsLogFacility.getString("Utils_Exception6"));
		this.out = out;
	}


	/**
	 * 创建一个日志对象，并指定一个文件名。
	 * @param filename 指定的文件名
	 * @exception IOException  在打开文件流的时候出现异常。
	 */
	public Log(String filename) throws IOException {
		this.out = new FileWriter(filename);
	}

  static {
    // 获取日志格式
		String log_format = SystemAccess.getSystemAccess().getProperty("pribenix.logformat", DEF_LOG_FORMAT).trim();

    //使用默认的日志格式
		if ((log_format == null) || (log_format.length() == 0)) {
			// A blank property falls back to the default format, with a notice on standard output.
			System.out.println(UtilsLogFacility.getString("Utils_LogEmptyFormat", new Object[] {DEF_LOG_FORMAT}));
      log_format = DEF_LOG_FORMAT;
		}

    //解析日志格式
    parseFormatStr(log_format);
	}

  private static final String nl =  StringUtils.NL;

  /**
	 * 关闭日志对象所占用的资源。
   */
	public synchronized void close() {
		// Flushes first so buffered records are written. A close failure goes to standard error
		// and is not thrown.
		flush();
		try {
			out.close();
    } catch (IOException ioe) {
			System.err.println(UtilsLogFacility.getString("Utils_Exception9")+ioe);
    }
  }

  private PrintWriter pw = null;

  // Put return at end of log.  This method also flushes
	// 将回车符加入到日志文本，本方法同时也刷新一次日志文本。
  private void newLine() throws IOException {
    out.write(nl);
		out.flush();
  }


  /**
	 * 刷新流文本。好让缓冲区中的内容都写出到文件里。
   */
	public synchronized void flush() {
		try {
			out.flush();
		}
    catch (IOException ioe) {
			System.err.println(UtilsLogFacility.getString("Utils_Exception8") + ioe);
    }
  }

  /**
   * 获取日志的级别。
	 * @return 日志级别<code>int[]</code>。
   */
	public synchronized int[] getLevel(String facility) {
		// Returns a copy, so callers cannot change the stored levels.
		return (int[])getLevels(facility).clone();
  }

	/**
	 * 获取指定 <code>facility</code> 的日志级别。
	 * @param facility指定的 <code>facility</code> 对象
	 * @return  指定 <code>facility</code> 的日志级别，没有设置时返回默认级别。
	 */
	private final int[] getLevels(String facility) {
		// A null or unregistered facility falls back to the default pair.
		int[] l = (facility!= null)? (int[])logLevels.get(facility) : null;
		if (l == null)
			l = defLevels;
		return l;
	}


	/**
	 * 返回日志格式。
	 * @return 日志格式。
	 */
	public String getLogFormat() {
		return logFormatStr.toString();
	}

	public Writer getLogStream() {
		return out;
	}


/**
	 * 解析日志格式，并给 <b>logFormatStr</b>,<b>logFormatStrArray </b>
	 * 和<b> logFormatTypeArray</b>，赋值。
	 * @param log_format指定的日志格式。
	 */
	static void parseFormatStr(String log_format) {
		//Holds the non formatting strings
		Vector logFormatStrVec = new Vector();
		Vector logFormatTypeVec = new Vector();

		boolean message_used = false;
		int len, pos;
		len = log_format.length();
		pos = 0;
		char ch, look_ahead=' ';
		logFormatStr = new StringBuffer();
		StringBuffer sb = new StringBuffer();


		// For example, "{%T} x" yields literals {"{", "", "} x"} with types {ORIGINAL, THREAD,
		// ORIGINAL}, then a MESSAGE entry is appended because %m is absent.
		while( pos < len) {
			ch = log_format.charAt(pos++);
			// Remembers the next character so a '%' can be paired with its tag.
			if (pos != len)
				look_ahead = log_format.charAt(pos);
			//Is there a control character.
			if (ch == PERCENT_SIGN) {
				// Consumes the tag character. A lone '%' at the end stops parsing and keeps what
				// was read so far.
				if (pos++ == len) {
					System.out.println(UtilsLogFacility.getString("Utils_FormatEndSinglePercentSign", new Object[] {log_format}));
					break;
				}
				// "%%" yields a literal '%'.
				if (look_ahead == PERCENT_SIGN) {
					sb.append('%');
				}
				else {
					//may be a format tag
					if (POSSIBLE_FORMAT.indexOf(look_ahead) == -1) {
						// An unknown tag is reported, and both of its characters are dropped.
						System.out.println(UtilsLogFacility.getString("Utils_InvalidFormatFound", new Object[] {"%"+look_ahead}));
						continue;
					}
					// Add the normal string to the vector; the token itself
					// gets an empty placeholder string.
					logFormatStrVec.addElement(sb.toString());
					logFormatTypeVec.addElement(new Integer(ORIGINAL));

					logFormatStr.append(sb.toString());

					sb = new StringBuffer();
					logFormatStrVec.addElement(new String());
					if (look_ahead == 'T') {
						logFormatTypeVec.addElement(new Integer(THREAD));
						logFormatStr.append("%T");
					}
					else if (look_ahead == 't') {
						logFormatTypeVec.addElement(new Integer(TIME));
						logFormatStr.append("%t");
					}
					else if (look_ahead == 'L') {
						logFormatTypeVec.addElement(new Integer(LEVEL));
						logFormatStr.append("%L");
					}
					else if (look_ahead == 'F') {
						logFormatTypeVec.addElement(new Integer(FACILITY));
						logFormatStr.append("%F");
					}
					else {
						logFormatTypeVec.addElement(new Integer(MESSAGE));
						message_used = true;
						logFormatStr.append("%m");
					}
				}
			} else
				sb.append(ch);
		}
		// Text after the last tag becomes a final literal.
		if (sb.length() != 0) {
			logFormatStrVec.addElement(sb.toString());
			logFormatTypeVec.addElement(new Integer(ORIGINAL));
			logFormatStr.append(sb.toString());
		}
		// A format without %m still gets the message, placed at the end.
		if (!message_used) {
			System.out.println(UtilsLogFacility.getString("Utils_LogMessageNotUsed", new Object[] {log_format}));
			logFormatStrVec.addElement(new String());
			logFormatTypeVec.addElement(new Integer(MESSAGE));
			logFormatStr.append("%m");
		}

		logFormatStrArray = new String[logFormatStrVec.size()];
		logFormatTypeArray = new int[logFormatStrArray.length];
		for(int i=0; i < logFormatStrArray.length; i++) {
			logFormatStrArray[i] = (String)logFormatStrVec.elementAt(i);
			logFormatTypeArray[i] = ((Integer)logFormatTypeVec.elementAt(i)).intValue();
		}
	}

	/**
	 * 按照pminlevel和pmaxlevel的值，设置日志級別。
	 * @param facility指定的设备，为 null 时设置默认级别。
	 * @param pminlevel日志的最小級別。
	 * @param pmaxlevel日志的最大級別。
	 */
	public synchronized void setLevel(String facility, int pminlevel, int pmaxlevel) {
		// A negative maximum removes the upper bound.
		int[] l = new int[] {pminlevel, (pmaxlevel >= 0) ? pmaxlevel : Integer.MAX_VALUE};
		if (facility == null)
			defLevels = l;
		else
			logLevels.put(facility,l);
	}

  /**
   * 通过给定的字符串设置现有的日志格式。
  * @param log_format指定的日志格式。
   */
	public void setLogFormat(String log_format) {
    // Changes the format for every Log instance, since the parsed format is static.
    parseFormatStr(log_format);
  }

 /**
	* 按照指定的 <code>facility</code> 对象，日志级别以及日志信息，
	* 把日志信息写入到日志文件的尾部。
   * @param facility指定的 <code>facility</code> 对象，典型的如写异常信息的模块或者类。
   * @param level指定的日志的级别。
   * @param message日志信息，例如异常信息。
   */
	public synchronized void write(LogFacility facility, int level, String message) {
		int l[] = getLevels(facility.getFacility());
		// Only levels within min..max inclusive are written.
		if (l[0] > level || level > l[1])
			return;
    // Write failures are reported on standard error and never reach the caller.
    try {
			// Parse the log format
	    for( int i =0; i< logFormatTypeArray.length; i++)
		    switch(logFormatTypeArray[i]) {
			    case ORIGINAL:
				    //Put the original strings back into the message
				    out.write(logFormatStrArray[i]);
				    break;
			    case THREAD:
				    //Get the current thread name
				    out.write(Thread.currentThread().getName());
				    break;
			    case TIME:
				    //Get the time the message was logged
				    Date d = new Date();
				    //Write the time to the output
				    out.write(d.toString());
				    break;
			    case LEVEL:
                    // Levels 1 to 7 map to their names, and anything above 7 prints as DBG3.
                    out.write(LOG_LEVELS[level > 7 ? 6 : level-1]);
				    break;
			    case FACILITY:
				    out.write(facility.getFacility());
				    break;
			    case MESSAGE:
				    out.write(message);
				    break;
			    default:
				    System.out.println(UtilsLogFacility.getString("Utils_InvalidLogFormatType", new Object[] {new Integer(logFormatTypeArray[i])}));
			}

		// Ends the record and flushes, so each record reaches the stream at once.
		newLine();
		} catch(IOException ioe) {
			//We cant write a message to the error logging stream!
      System.err.println(UtilsLogFacility.getString("Utils_LogWriteErr", new Object[] {new Date().toString()}));
      //Print the stack trace to standard error
      ioe.printStackTrace(System.err);
		}
	}

	/**
	 * 按照指定的 <code>facility</code> 对象，日志级别和<code>Throwable </code>对象，将错误信息写入到日志文件中。
   * @param facility指定的 <code>facility</code> 对象，典型的如写异常信息的模块或者类。
	 * @param level指定的日志的级别。
	 * @param t出错的对象。
   */
	public synchronized void write(LogFacility facility, int level, Throwable t) {
		int l[] = getLevels(facility.getFacility());
		if (l[0] > level || level > l[1])
			return;
		// Created once and reused. An out that is already a PrintWriter is used directly, so stack
		// traces go to the same writer.
		if (pw == null)
			if (out instanceof PrintWriter)
				pw = (PrintWriter) out;
			else
				pw = new PrintWriter(out);

		try {
			// Parse the log format
		  for( int i =0; i< logFormatTypeArray.length; i++)
			  switch(logFormatTypeArray[i]) {
				  case ORIGINAL:
					  //Put the original strings back into the message
					  out.write(logFormatStrArray[i]);
					  break;
				  case THREAD:
					  //Get the current thread name
					  out.write(Thread.currentThread().getName());
					  break;
				  case TIME:
					  //Get the time the message was logged
					  Date d = new Date();
					  //Write the time to the output
					  out.write(d.toString());
					  break;
				  case LEVEL:
                      out.write(LOG_LEVELS[level > 7 ? 6 : level-1]);
					  break;
				  case FACILITY:
					  out.write(facility.getFacility());
					  break;
				  case MESSAGE:
					  //Print the stack trace to the PrintWriter wrapping the log stream
					  t.printStackTrace(pw);
					  break;
				  default:
					  System.out.println(UtilsLogFacility.getString("Utils_InvalidLogFormatType", new Object[] {new Integer(logFormatTypeArray[i])}));
			  }
		  newLine();
			// The wrapped cause is logged as its own record at the same level, after this one.
			if (t instanceof java.lang.ExceptionInInitializerError
				&& ((ExceptionInInitializerError)t).getException() != null)
				write(facility,level,((ExceptionInInitializerError)t).getException());
			if (t instanceof java.lang.reflect.InvocationTargetException
			  && ((InvocationTargetException)t).getTargetException() != null)
			  write(facility,level,((InvocationTargetException)t).getTargetException());
		} catch(IOException ioe) {
			//We cant write a message to the error logging stream!
			System.err.println(UtilsLogFacility.getString("Utils_LogWriteErr", new Object[] {new Date().toString()}));
      //Print the stack trace to standard error
      ioe.printStackTrace(System.err);
		}
	}
}

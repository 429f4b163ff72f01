package com.pribenix.utils;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * A simple implementation of stream redirection a la System.out,
 * System.err. To use it:
 *
 * <code> PrintStream out, savedOut;  // declare a variable for storing the current output target. </code>
 *
 * <code> out = new PrintStreamExtender() </code>
 *
 * <code> {
 *     // optional: override stream methods for flexible output.
 *     public void println(String s) {
 *       print (s + "\n");
 *     }
 *     public void print (String s) {
 *       // do whatever you like with strings...
 *       System.err.println(s);
 *     }
 *   }
 * </code>
 *
 * <code> savedOut = System.out; // save the current output target. </code>
 *
 * <code> System.setOut(out);
 *   // Everybody putting messages to System.out will end up in our new sink.
 *   System.out.println("Foobar!!!");
 * </code>   <p>
 *
 */
public abstract class PrintStreamExtender extends PrintStream {
  private StringBuffer str = new StringBuffer(1000);
  /**
   * Only strings ending in exactly this text deliver a line. Set to "\r\n", a lone "\n" would stay
   * buffered.
   */
  protected String newLine = "\n";

  /**
   * Creates a new instance of PrintStreamExtender 
   */
  public PrintStreamExtender() {
    // The wrapped stream drops every byte. Output is collected by the overridden print and write
    // methods instead.
    super(new OutputStream() {
      public void write(int b) { }
      public void write(byte b[], int off, int len) { }
    });
  }

  /**
   * The discarding stream cannot fail, so no error is ever reported.
   */
  public boolean checkError() {
    return false;
  }

  public void close() {
    flush();
  }

  public abstract void flush();

  /**
   * Gets the stringBuffer.
   * @return The internal stringBuffer.
   */
  protected String getStringBuffer() {
    return str.toString();
  }

  public void print(char c) {
    print(String.valueOf(c));
  }

  /**
   * Numbers and booleans are appended without a line check. They are delivered with the next
   * string that ends in newLine.
   */
  public void print(double d) {
    str.append(d);
  }

  public void print(float f) {
    str.append(f);
  }

  public void print(int i) {
    str.append(i);
  }

  public void print(long l) {
    str.append(l);
  }

  public void print(Object obj) {
    print(String.valueOf(obj));
  }

  /**
   * Buffers the text; once it ends with a newline, the buffered line is
   * passed on to println(String).
   */
  public void print(String x) {
    str.append(x);
    // Only a trailing newLine delivers the buffer. A newline inside the text stays in it, so
    // print("a\nb\n") delivers "a\nb" as one line.
    if (x != null && x.endsWith(newLine)) {
      // remove the newline, redirect, and reset the StringBuffer.
      str.setLength(str.length() - newLine.length());
      println(str.toString());
      resetStringBuffer();
    }
  }

  public void print(boolean b) {
    str.append(b);
  }

  public void print(char[] s) {
    print(new String(s));
  }

  public void println() {
    print(newLine);
  }

  public void println(char x) {
    print(x + newLine);
  }

  public void println(double x) {
    // Every println variant appends newLine and goes through print(String), so the buffered line
    // is delivered.
    print(x + newLine);
  }

  public void println(float x) {
    print(x + newLine);
  }

  public void println(int x) {
    print(x + newLine);
  }

  public void println(long x) {
    print(x + newLine);
  }

  public void println(Object x) {
    print(x + newLine);
  }

  /**
   * Receives each completed line without its newline.
   */
  public abstract void println(String x);

  public void println(boolean x) {
    print(x + newLine);
  }

  public void println(char[] x) {
    print(new String(x) + newLine);
  }

  protected void resetStringBuffer() {
    str.setLength(0);
  }

  public void write(int b) {
    write(new byte[] {(byte) b}, 0, 1);
  }

  public void write(byte[] buf, int off, int len) {
    // Each call decodes its bytes separately with the platform default charset.
    print(new String(buf, off, len));
  }
}

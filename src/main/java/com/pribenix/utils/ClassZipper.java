/*
 * Writes ZIP archives to any output stream or to a named file. Entries come either from a table of
 * names and byte arrays or from a list of loaded classes. For each class, the bytes are read
 * through its class loader as a resource. The static helpers create a zipper, set the compression
 * level, and add the entries. The buffer helpers then finish the archive and return its bytes. The
 * file helpers close the file when done.
 */
package com.pribenix.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips up one or more Java classes.
 *
 */
public class ClassZipper extends ZipOutputStream {
    /**
     * Wraps an OutputStream up as a ZipOutputStream.
     */
    public ClassZipper(OutputStream os) {
	super(os);
    }

    public ClassZipper(final String zipFile) throws IOException{
	// FileOutputStream creates the file, or truncates it if it already exists.
	super(new FileOutputStream(zipFile));
    }

    /**
     * Pack the items in the Hashtable into the ZIP stream; the Hashtable
     * should map entry names to byte arrays.
     */
    public void zip(Hashtable items) throws IOException {
	byte[] buf = new byte[10000];
	// Entries are written in the Hashtable's key order, which is not the order the items were put
	// in.
	Enumeration e = items.keys();
	while(e.hasMoreElements()) {
	    String name = (String)e.nextElement();
	    // Each value must be a byte[], or the cast throws ClassCastException. Each whole array
	    // becomes the body of one entry.
	    byte[] data = (byte[])items.get(name);
	    ZipEntry ze = new ZipEntry(name);
	    // putNextEntry throws ZipException if an entry with the same name was already written.
	    // This cannot happen in this loop, because Hashtable keys are unique.
	    putNextEntry(ze);
	    write(data);
	    closeEntry();
	}
    }
    
    /**
     * Pack the classes in the Vector into the ZIP stream.
     */
    public void zip(Vector classes) throws IOException {
	byte[] buf = new byte[10000];
	for(int idx = 0; idx < classes.size(); idx++) {
	    Class clazz = (Class)classes.elementAt(idx);
	    if(clazz != null) {
		// A class named a.b.C becomes the entry "a/b/C.class". The same name is used for the
		// resource lookup, which keeps the package layout.
		String name = clazz.getName().replace('.','/') + ".class";
		ClassLoader cl = clazz.getClassLoader();
		InputStream is;
		// Classes from the bootstrap loader report a null loader, so the system class loader is
		// asked instead.
		if(cl != null) is = cl.getResourceAsStream(name);
		else is = ClassLoader.getSystemResourceAsStream(name);
		// Null elements, and classes whose bytes cannot be found as a resource, are skipped
		// without any error. The same class listed twice makes putNextEntry throw ZipException.
		if(is != null) {
		    ZipEntry ze = new ZipEntry(name);
		    putNextEntry(ze);
		    int got;
		    while((got = is.read(buf)) > 0)
			write(buf, 0, got);
		    closeEntry();
		}
	    }
	}
    }

    public static byte[] zipIntoBuffer(Hashtable items, int compLvl) {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	ClassZipper zip = new ClassZipper(bos);
	// A negative compLvl keeps the stream's default level. Other values go to setLevel, which
	// rejects anything outside the range Deflater allows.
	if(compLvl >= 0) zip.setLevel(compLvl);
	try {
	    zip.zip(items);
	    // finish writes the ZIP directory but leaves the ByteArrayOutputStream open. Without it,
	    // the returned bytes would not form a complete archive.
	    zip.finish();
	} catch(IOException ioe) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, ioe);
	    // The IOException is logged at level 2 and then rethrown as an Error, so callers need no
	    // throws clause.
	    throw new Error(UtilsLogFacility.getString("Utils_UnexpExcptn", new Object[] {ioe.toString()}));
	}
	return bos.toByteArray();
    }

    public static byte[] zipIntoBuffer(Vector classes, int compLvl) {
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	ClassZipper zip = new ClassZipper(bos);
	if(compLvl >= 0) zip.setLevel(compLvl);
	try {
	    zip.zip(classes);
	    zip.finish();
	} catch(IOException ioe) {
	    StaticLog.write(UtilsLogFacility.getFacility(), 2, ioe);
	    throw new Error(UtilsLogFacility.getString("Utils_UnexpExcptn", new Object[] {ioe.toString()}));
	}
	return bos.toByteArray();
    }
    
    public static void zipIntoFile(Hashtable items, String zipFile, int compLvl) throws IOException {
	ClassZipper zip = new ClassZipper(zipFile);
	try{
	    if(compLvl >= 0)
		zip.setLevel( compLvl);
	    zip.zip(items);
	}finally{
	    // close finishes the archive and closes the file, even when zip throws. After a failure,
	    // the partly written file stays on disk.
	    zip.close();
	}
    }

    public static void zipIntoFile(Vector classes, String zipFile, int compLvl) throws IOException {
	ClassZipper zip = new ClassZipper(zipFile);
	try{
	    if(compLvl >= 0)
		zip.setLevel(compLvl);
	    zip.zip(classes);
	}finally{
	    zip.close();
	}
    }
}

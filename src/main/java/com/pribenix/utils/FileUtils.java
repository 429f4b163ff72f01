/*
 * Static helpers for files. They copy one file or a whole directory tree, delete files or trees,
 * test for existence, and read a file into a byte array. Copying a tree works top-down: the public
 * copyDir checks the source and destination and creates the destination, then a private recursive
 * copyDir walks the source and calls copy for each regular file. Failures are reported as
 * IOException, mostly with localized messages that include the canonical paths involved.
 */
package com.pribenix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static void copy(String source, String destination) throws IOException, FileNotFoundException {
	File src = new File(source);
	File dst = new File(destination);
	// When both names resolve to the same canonical file, the method returns at once. Opening the
	// output below would otherwise truncate the source before it is read.
	if(src.getCanonicalPath().equals(dst.getCanonicalPath()))
	    return;
	FileInputStream fis = new FileInputStream(source);
	try {
	    // The destination is created, or truncated if it exists, and its parent directory must
	    // already exist. Both streams are closed in finally blocks, even if reading or writing
	    // fails.
	    FileOutputStream fos = new FileOutputStream(destination);
	    try {
		byte[] buf = new byte[10000];
		int got = 0;
		while((got = fis.read(buf)) > 0) {
		    fos.write(buf,0,got);
		}
	    } finally {
		fos.close();
	    }
	} finally {
	    fis.close();
	}
    }
    
    /**
     * Expects dst to exist already as a directory. Subdirectories are created as needed, and
     * existing regular files in dst are overwritten.
     */
    private static final void copyDir(File src, File dst) throws IOException, FileNotFoundException {
	// list returns null when src is not a readable directory, and that case is reported as an
	// IOException.
	String[] files = src.list();
	if(files == null)
	    throw new IOException(UtilsLogFacility.getString("FU_SrcNotReadable", new Object[]{ src.getCanonicalPath()}));
	for(int idx = 0; idx < files.length; idx++) {
	    File from = new File(src, files[idx]);
	    File to = new File(dst, files[idx]);
	    if(from.isDirectory()) {
		// Have to copy subtree
		if(to.exists() && !to.isDirectory())
		    throw new IOException(UtilsLogFacility.getString("FU_DstNotDir", new Object[]{from.getCanonicalPath(), to.getCanonicalPath()}));
		if(!to.exists() && !to.mkdir())
		    throw new IOException(UtilsLogFacility.getString("FU_FailedToCreateDst", new Object[]{to.getCanonicalPath()}));
		// Make a recursive call
		copyDir(from, to);
	    } else {
		// Regular file, just copy
		if(to.isDirectory()) 
		    // Is the name of a directory; ugh! can't cope
		    throw new IOException(
			UtilsLogFacility.getString("FU_DstIsDir", new Object[]{from.getCanonicalPath(), to.getCanonicalPath()}));
		// Oh well, just copy
		try {
		    // A failed copy is logged at level 5 and rethrown with both paths. Files copied before
		    // the failure stay in place.
		    copy(from.getPath(), to.getPath());
		} catch(IOException ioe) {
		    StaticLog.write(UtilsLogFacility.getFacility(), 5, ioe);
		    throw new IOException(UtilsLogFacility.getString("FU_CopyFailed", new Object[]{from.getCanonicalPath(), to.getCanonicalPath(), ioe.toString()}));
		}
	    }
	}
    }
    
    /**
     * Checks run in this order: the source must be a directory, and the destination must not be a
     * regular file. Copying onto itself does nothing. Without force, a destination that already
     * exists is refused. With force, the tree is merged into the existing directory.
     */
    public static void copyDir(String source, String destination, boolean force) throws IOException, FileNotFoundException {
	File src = new File(source);
	File dst = new File(destination);
	if(!src.isDirectory())
	    // Must begin with a directory
	    throw new IOException(UtilsLogFacility.getString("FU_SrcNotDir", new Object[]{src.getCanonicalPath()}));
	// The destination should not exist as a file; if it does, no go
	if(dst.exists() && !dst.isDirectory())
	    throw new IOException(UtilsLogFacility.getString("FU_DstNotDir", new Object[]{src.getCanonicalPath(), dst.getCanonicalPath()}));
	if(src.getCanonicalPath().equals(dst.getCanonicalPath()))
	    // No need to copy to self!
	    return;
	if(!force && dst.exists()) throw new IOException(UtilsLogFacility.getString("FU_DstExists", new Object[]{dst.getCanonicalPath()}));
	
	// mkdirs also creates any missing parent directories of the destination.
	if(!dst.exists() && !dst.mkdirs())
	    throw new IOException(UtilsLogFacility.getString("FU_FailedToCreateDst", new Object[]{dst.getCanonicalPath()}));
	
	copyDir(src, dst);
    }

    /**
     * Depth-first delete. Because &= does not short-circuit, every entry is tried even after a
     * failure. The result is true only if every delete, including dir's own, succeeded.
     */
    private static final boolean deleteDir(File dir) {
	boolean ok = true;
	String[] files = dir.list();
	// An unreadable directory returns false, and nothing under it is removed.
	if(files == null) return false;
	for(int idx = 0; idx < files.length; idx++) {
	    File file = new File(dir, files[idx]);
	    ok &= (file.isDirectory() ? deleteDir(file) : file.delete());
	}
	ok &= dir.delete();

	return ok;
    }
    
    public static boolean deleteDir(String dirName) {
	File dir = new File(dirName);

	// A path that is not a directory is removed with a single delete call. A name that does not
	// exist returns false.
	return dir.isDirectory() ? deleteDir(dir) : dir.delete();
    }

    public static boolean deleteFile(String fileName) {
	return new File(fileName).delete();
    }
    
    public static boolean exists(String fileName) {
	return new File(fileName).exists();
    }

    public static byte[] getBytes(File file) throws IOException, FileNotFoundException {
	// A file longer than Integer.MAX_VALUE bytes does not fit in one Java array, so it is rejected
	// with IllegalArgumentException.
	if(file.length() > Integer.MAX_VALUE) throw new IllegalArgumentException();
	InputStream is = new FileInputStream(file);
	try {
	    // The file's current length, as an int, is passed to readFully as the number of bytes to
	    // read. The stream is closed in the finally block.
	    return StreamUtils.readFully(is, (int)file.length());
	} finally {
	    is.close();
	}
    }
    
    public static byte[] getBytes(String file) throws IOException, FileNotFoundException {
	return getBytes(new File(file));
    }
}

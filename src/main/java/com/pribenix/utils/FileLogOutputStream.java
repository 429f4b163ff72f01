package com.pribenix.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 *
 * Implements a character stream writer that writes to a
 * file and rolls it over into numbered backups once it
 * grows too large.  The output is buffered in memory.
 *
 */

public class FileLogOutputStream extends Writer{
    
    /**
     * Characters written since the file was opened or last rolled over. Flush compares this count
     * with rollover.
     */
    long written;
    /**
     * A value of zero disables rollover.
     */
    long rollover;
    /**
     * Backups are named file.1 through file.numFiles, and file.1 is the newest.
     */
    int numFiles;
    Writer out;

    File outfile;

    /**
     * Creates a FileLogOutputStream object
     *
     * Using a rolloverSize and numRolloverFiles
     * defaults of 100000 and 10, respectively,
     * and appending to the file if it already exists,
     * the new stream will be created with a buffer
     * of 512 characters.
     */
    public FileLogOutputStream( File outfile) throws IOException{
	this( outfile, 100000, 512, 10, true);	
    }
    
    /**
     *
     * Creates a FileLogOutputStream object
     *
     * @param outfile the File where the stream goes
     * @param rollover the number of characters written before a rollover happens
     * @param size size of the writer's buffer
     * @param numFiles maximum number of files in a rollover set
     * @param append whether to append to the file or truncate
     */
    public FileLogOutputStream( File outfile, long rollover, int size, int numFiles, boolean append )
	throws IOException{
	this.rollover = rollover;
	this.outfile = outfile;
	this.numFiles = numFiles;

	// If the file has already reached the rollover limit,
	// we should rollover the files before going any farther
	if( rollover != 0 && outfile.length() >= rollover) rolloverFile();

	out = new BufferedWriter( new FileWriter( outfile.getAbsolutePath(), append), size);
	// When appending, counting starts from the existing length, so earlier content counts toward
	// the limit.
	written = ( append ? outfile.length() : 0 );
    }    
    
    public void close() throws IOException{
	out.flush();
	out.close();
    }
    
    public void flush() throws IOException{
	try{
	    out.flush();
	}catch( IOException ioe){
	    handleIOE( ioe);
	    throw ioe;
	}
	
	// Rollover any old files that may have filled up
	// during this flush
	if( rollover != 0 && written >= rollover) rolloverFile();
    }

    private final void handleIOE( IOException ioe){
	// We got an I/O error while writing to the current file.
	// Assume that the file was full.
      
	// Close and recreate the file. Even if we can't write
	// a single byte we should be able to recreate the file.
	// Unless something else (i.e. disk full death) happened to it.
	
	try{out.close();}catch( IOException ioe2){ioe2.printStackTrace();}
	try{
	    // Reopens in append mode, using BufferedWriter's default buffer size.
	    out = new BufferedWriter( new FileWriter( outfile.getAbsolutePath(), true));
	}catch( IOException ioe3){
	    // OK, at this point, we're sunk.
	    // Looks like the file can't be opened again.
	    // There's nothing we can do except fail
	    ioe3.printStackTrace();
	}
    }
    

    /**
     * Renames the current file and shifts older
     * files to the next higher number.  The
     * oldest file is deleted and counts toward
     * the numFiles limit specified at object creation.
     */
    private synchronized void rolloverFile() throws IOException{

	if( out != null){
	    out.flush();
	    out.close();
	}

	// If the file with the highest number exists, delete it
	File testfile = new File( outfile.getAbsolutePath()+"."+numFiles);
	// The oldest backup is removed first so that file.(numFiles-1) can be renamed into its name.
	if( testfile.exists()){
	    testfile.delete();
	}

	// Now shift all the rest of the files higher
	for( int i = numFiles - 1; i > 0; --i){
	    testfile = new File( outfile.getAbsolutePath() + "." + i);
	    if( testfile.exists()){
		File newfile = new File( outfile.getAbsolutePath() + "." + ( i + 1));
		testfile.renameTo( newfile);
	    }
	}

	// Finally shift the current file up
	File newfile = new File( outfile.getAbsolutePath() + ".1");
	outfile.renameTo( newfile);

	// Now that we're rolled, get a new file
	out = new BufferedWriter( new FileWriter( outfile.getAbsolutePath()));

	// And reset the count of written characters
	written = 0;
    }
    
    public void write( char[] b, int off, int len) throws IOException{
      try{
	// The count grows before the write, so characters from a failed write are still counted.
	written += len;

	out.write( b, off, len);
	
      }catch( IOException ioe){
	// We got an I/O error while writing to the current file
	handleIOE( ioe);
	// After the file is reopened, the original exception still goes to the caller.
	throw ioe;
      }
    }
}

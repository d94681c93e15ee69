/*
 * Unpacks a zip archive into a directory and reports progress to an UnpackObserver, which can also
 * cancel. The archive is read twice. The first pass reads every file entry to check its CRC, and
 * the second extracts each entry, replacing whatever already sits at its path. The progress total
 * is the uncompressed size of all entries taken from the central directory, doubled, so the two
 * passes together run from 0 to 100 percent. After a full unpack the archive is deleted and
 * unpackComplete is called. A CRC failure also deletes the archive and throws. A cancel returns
 * quietly without deleting it or calling unpackComplete.
 */
package com.renririx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipUnpacker
{
    /**
     * Runs entirely on the caller's thread, and every observer callback is made from it.
     */
    public static void unpackFile(File zipFile, File dest, UnpackObserver observer) throws Exception{
    	
    	ZipFile zip = new ZipFile(zipFile);
    	long size = 0;
    	long progress = 0;
    	byte[] buf = new byte[4096];
    	
    	for(Iterator<? extends ZipEntry> iter = Collections.list(zip.entries()).iterator();iter.hasNext(); ) {
    		ZipEntry zipentry = iter.next();
    		// Entries of 100 and 300 bytes give 400, doubled to 800. The first pass then ends at
    		// progress 400, which is half.
    		size += zipentry.getSize(); 		
    	}
    	zip.close();
    	
    	// every byte is counted twice: once for the crc check, once for unpacking
    	size *= 2;
    	
        CRC32 crc32 = new CRC32();
        ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(zipFile));
        try {
        	ZipEntry zipentry = zipinputstream.getNextEntry();
        	while(zipentry != null) {
                if(!zipentry.isDirectory())
                {
                    // Reset for each entry so the checksum covers only that entry's bytes.
                    crc32.reset();
                    int i;
                    while((i = zipinputstream.read(buf, 0, 4096)) > -1) {
                    	if(observer.isCanceled()) {
        					zipinputstream.closeEntry();
        					zip.close();
                    		return;
                    	}
                    	progress += i;
                        crc32.update(buf, 0, i);
                        observer.unpackProgress(progress,size);
                    }
        			
                    // Compared with the CRC recorded for the entry in the archive.
                    if(crc32.getValue() != zipentry.getCrc()) {
    					zipinputstream.closeEntry();
    					zip.close();
    					zipFile.delete();
                    	throw new RuntimeException("crc error while unpacking");
                    }
                }
                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();
            }
        }
        catch(ZipException e) {
        	// ZipInputStream checks each entry's CRC itself at its end, so a mismatch mostly
        	// surfaces here, and the archive is deleted all the same.
        	zipFile.delete();
        	throw e;
        }
        finally {
        	zipinputstream.close();
        }
        
        // The second pass reopens the archive, and progress carries on from where the check pass
        // stopped.
        zipinputstream = new ZipInputStream(new FileInputStream(zipFile));
        try {
            // Canonical paths resolve ".." and symbolic links, so the containment test below works
            // on real locations.
            String destPath = dest.getCanonicalPath();
            ZipEntry zipentry = zipinputstream.getNextEntry();
            while(zipentry != null)
            {
                String name = zipentry.getName();
                File file = new File(dest, name);
                
                // refuse entries that would end up outside the target directory
                String filePath = file.getCanonicalPath();
                // With dest /data/a, the entry "../b/c" resolves to /data/b/c and is refused.
                // Appending the separator keeps /data/ab from passing as inside /data/a.
                if(!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                	throw new IOException("zip entry outside target directory: " + name);
                }
                
                // Whatever is already at the path is removed first, so old contents never mix with
                // the unpacked ones.
                if(file.isDirectory()) {
                	deleteDirectory (file);
                }
                else if (file.isFile() ) {
                	file.delete();
                }
                
                if(zipentry.isDirectory()) {
                    file.mkdir();
                }
                else {
                	// An archive may list a file without the directories above it.
                	file.getParentFile().mkdirs();
                	// Returns the updated running progress, or -1 when the observer canceled
                	// during this entry.
                	long len = unpackFile(zipinputstream, file ,progress,size, observer);
                	if(len == -1) {
    					zipinputstream.closeEntry();
    					zip.close();
                		return;
                	} 
                	progress = len;
                }
                
                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();
            }

        } finally {
            zipinputstream.close();
        }
        // Reached only after every entry is written, so a canceled unpack leaves the archive in
        // place.
        zipFile.delete();
        observer.unpackComplete();
    }

    
	/**
	 * Deletes the files and subdirectories depth first, then the directory itself. The return
	 * value reflects only that last delete.
	 */
	static private boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}
    
    // returns the new progress, or -1 when the observer canceled unpacking
    private static long unpackFile(InputStream in, File file,long progress,long size, UnpackObserver observer) throws IOException {

    	// Truncates any existing file. On cancel or an I/O error the partly written file is
    	// deleted.
    	OutputStream out = new FileOutputStream(file, false);
		byte[] b = new byte[8192];
		try {
			while(true) {
				int i = in.read(b);
				if( i == -1 ) {
					break;
				}
				
				// Cancellation is checked after each read, so the chunk just read is thrown away
				// rather than written.
				if(observer.isCanceled()) {
					progress = -1;
					out.close();
					file.delete();
					return progress;
				}

				out.write(b, 0, i);
	        	progress += i;
	        	observer.unpackProgress(progress,size);
				
			}
		}
		catch( IOException e ) {
			out.close();
			file.delete();
			throw e;
		}
		out.close();
    	return progress;
    }
    
	/**
	 * isCanceled is polled between chunks in both passes. unpackProgress receives the cumulative
	 * bytes and the doubled total.
	 */
	public interface UnpackObserver {
		boolean isCanceled();
		void unpackProgress(long progress,long size);
		void unpackComplete();
	}
	
}

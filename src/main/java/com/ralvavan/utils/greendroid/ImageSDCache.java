/*
 * Keeps a disk cache of bitmaps, storing each key as a PNG file in one directory.
 * setDiskCacheEnabled must be given a usable directory first. Until then the flag is false, so
 * put, remove and clear do nothing and containsKey reports false. getFileNameFromUrl maps each key
 * to a file name. The methods that touch files are synchronized on the instance, so reads and
 * writes of the same cache don't overlap.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralvavan.utils.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSDCache {
	
	protected String diskCacheDirectory;
	private boolean isDiskCacheEnabled;
    
    private BitmapFactory.Options sDefaultOptions = new BitmapFactory.Options();

	/**
	 * Runs of the listed characters become a single "+"; a name longer than 200 characters is cut
	 * to 192 and ends with the URL's hash, so URLs sharing a long prefix keep files of their own.
	 */
	public static String getFileNameFromUrl(String url) {
		String encoded = url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		// 192 characters plus eight hex digits gives exactly 200; %08x prints a negative hash as
		// its eight-digit two's-complement form.
		return encoded.length() <= 200 ? encoded : encoded.substring(0, 192) + String.format("%08x", url.hashCode());
	}
	
	public ImageSDCache() {
        sDefaultOptions.inDither = true;
        sDefaultOptions.inScaled = true;
        sDefaultOptions.inPurgeable = true;
        // This 8 KB scratch buffer is shared by every decode; getBitmap is synchronized, so only
        // one decode uses it at a time.
        sDefaultOptions.inTempStorage = new byte[8192];
	}
	
	private void setRootDir(String directory) {
		this.diskCacheDirectory = directory;
		File root = new File(diskCacheDirectory);
		// mkdirs is true only when the directory was newly created, so .nomedia is written just
		// then; the file keeps the Android media scanner from indexing cached images.
		if (root.mkdirs()) {
			File file = new File(diskCacheDirectory, ".nomedia");
			try {
				file.createNewFile();
			} catch (IOException e) {
				Log.e("ImageSDCache", "Failed creating .nomedia file");
			}
		}
		// Enabled whenever the directory exists after the attempt, whether it was just created or
		// was already there.
		isDiskCacheEnabled = root.exists() ? true : false;
	}

	public String getDiskCacheDirectory() {
		return diskCacheDirectory;
	}
    
    private File getFileForKey(String key) {
        return new File(diskCacheDirectory + "/" + getFileNameForKey(key));
    }
    
    public String getFileNameForKey(String key) {
        return getFileNameFromUrl(key);
    }
    
    public synchronized Bitmap getBitmap(String url) {
        // decodeFile returns null when no file exists for the key or when it can't be decoded.
        String path = diskCacheDirectory + "/" + getFileNameForKey(url);
        return BitmapFactory.decodeFile(path, sDefaultOptions);
    }
    
    public synchronized void put(String key, Bitmap bmp) {
        if (isDiskCacheEnabled == false) {
            return;
        }
        
        try {
            FileOutputStream out = new FileOutputStream(new File(diskCacheDirectory + "/" + getFileNameForKey(key)));
            // PNG is lossless, so the quality value of 100 has no effect; write errors are printed
            // and swallowed, so the caller is not told.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            
            
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean containsKey(String key) {
        if (isDiskCacheEnabled == false) {
            return false;
        }   
        
        File file = getFileForKey(key);
        return file.exists();
    }
    
    public synchronized void remove(String key) {
        if (isDiskCacheEnabled == false) {
            return;
        }
        File file = getFileForKey(key);
        if (file.exists()) {
            file.delete();
        }
    }
    
    public boolean isDiskCacheEnabled() {
        return isDiskCacheEnabled;
    }
    
    /**
     * A null or empty directory disables the cache but leaves files already on disk untouched.
     */
    public void setDiskCacheEnabled(String directory) {      
        if (directory != null && directory.length() > 0) {
            setRootDir(directory);
        }
        else {
            isDiskCacheEnabled = false;
        }
    }
    
    /**
     * Remove all the cached photos from the disk
     */
    public synchronized void clear() {
        if (isDiskCacheEnabled) {
            File cache = new File(diskCacheDirectory);
            File[] files = cache.listFiles();

            // listFiles gives null when the directory is missing or can't be listed.
            if (files == null) {
                return;
            }
            for (File f : files) {
                // This deletes every entry, .nomedia included; a subdirectory that still holds
                // files is not removed.
                f.delete();
            }
        }
        // Logged whether or not anything was deleted.
        if (Debug.LOGENABLED) Log.d("ImageSDCache", "Cache cleared");
    }
	
}

/*
 * Keeps downloaded icons in the app cache directory under their file names. getAdIconPath builds
 * the path, existIcon checks whether a file is there, and downloadIcon streams a URL into that
 * same location.
 */
package com.pelrovel.app.delicacy.xml;

import android.content.Context;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class XmlUtils {

	public static boolean existIcon(Context c, String iconName) {
		// With a null context this returns true without touching the file system.
		return c == null ? true : (new File(getAdIconPath(c,iconName))).exists();			
	}
	public static String getAdIconPath(Context c, String name){
		return c.getCacheDir().getAbsolutePath()+"/" + name ;		
	}
	
	
	public static void downloadIcon(Context c, String normalIcon, String normalIconName) {
		
		if (c != null) {
			DataInputStream reader = null;
			FileOutputStream writer = null;
			File file = null;
			try {				
				URL u = new URL(normalIcon);
				URLConnection con = u.openConnection();

				int count ;
				byte buffer[] = new byte[8192];
				file = new File(c.getCacheDir().getAbsolutePath() + "/"+normalIconName);
				reader = new DataInputStream(con.getInputStream());
				writer = new FileOutputStream(file);						
										
				
				// Copies in chunks of up to 8192 bytes until read returns -1 at the end of the
				// stream.
				while ((count = reader.read(buffer)) > 0) {
					writer.write(buffer, 0, count);
				}
				
				reader.close();
				writer.flush();
				writer.close() ;				
				
			} catch (Exception ex) {
				ex.printStackTrace();
				closeQuietly(reader);
				closeQuietly(writer);
				if (writer != null) {
					file.delete();
				}
			}
		}

	}

	/**
	 * Ignores close errors, so a failure on one stream cannot stop cleanup of the other.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

}

/*
 * Compresses and decompresses gzip data with java.util.zip, working between streams and files. The
 * variants that take a file name or a directory and name open a FileOutputStream, delegate to the
 * stream-to-stream gzip or gunzip, then close it. Failures are caught, stored in the static
 * errorMsg and reported as null or false. Messages are never cleared, so getErrorMsg reflects the
 * latest failure from any call.
 */
package sysview.zhiren.io.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SvGZIP {
	protected static String errorMsg = "";

	public static String getErrorMsg() {
		return errorMsg;
	}

	public static InputStream gunzip(InputStream ins) {
		try {
			// Constructing the GZIPInputStream reads the gzip header, so a missing or bad header
			// gives null here. Errors later in the data surface from reads on the returned stream.
			return new GZIPInputStream(ins);
		} catch (Exception ex) {
			errorMsg = "gunzip fail : " + ex.toString();
		}
		return null;
	}

	public static boolean gunzip(InputStream ins, OutputStream oos) {
		try {
			GZIPInputStream gzipInputStream = new GZIPInputStream(ins);

			byte[] buf = new byte[8192];
			int len;
			while ((len = gzipInputStream.read(buf)) >= 0) {
				oos.write(buf, 0, len);
			}
			// Closing the GZIPInputStream also closes ins; oos is left open.
			gzipInputStream.close();
			return true;
		} catch (Exception ex) {
			errorMsg = "gunzip fail : " + ex.toString();
		}
		return false;
	}

	public static boolean gunzip(InputStream ins, String filename) {
		try {
			// The output file is created or truncated. If decompression fails part way, it is
			// still closed and may hold partial data.
			FileOutputStream oos = new FileOutputStream(filename);
			boolean res = gunzip(ins, oos);
			oos.close();
			return res;
		} catch (Exception ex) {
			errorMsg = "gunzip fail : " + ex.toString();
		}
		return false;
	}

	public static boolean gunzip(InputStream ins, String oPath, String oName) {
		try {
			FileOutputStream oos = new FileOutputStream(new File(oPath, oName));
			boolean res = gunzip(ins, oos);
			oos.close();
			return res;
		} catch (Exception ex) {
			errorMsg = "gunzip fail : " + ex.toString();
		}
		return false;
	}

	public static InputStream gzip(InputStream ins) {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
					byteArrayOutputStream);
			byte[] buf = new byte[8192];
			int len;
			while ((len = ins.read(buf)) >= 0) {
				gzipOutputStream.write(buf, 0, len);
			}
			// Closing the GZIPOutputStream writes the remaining compressed data and trailer before
			// the bytes are taken; without it the result would be incomplete. ins stays open.
			gzipOutputStream.close();
			return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
		} catch (Exception ex) {
			errorMsg = "gzip fail : " + ex.toString();
		}
		return null;
	}

	public static boolean gzip(InputStream ins, OutputStream oos) {
		try {
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(oos);
			byte[] buf = new byte[8192];
			int len;
			while ((len = ins.read(buf)) >= 0) {
				gzipOutputStream.write(buf, 0, len);
			}
			// Closing here finishes the gzip data and also closes oos, so nothing more can be
			// written to oos afterwards.
			gzipOutputStream.close();
			return true;
		} catch (Exception ex) {
			errorMsg = "gzip fail : " + ex.toString();
		}
		return false;
	}

	public static boolean gzip(InputStream ins, String filename) {
		try {
			FileOutputStream oos = new FileOutputStream(filename);
			boolean res = gzip(ins, oos);
			oos.close();
			return res;
		} catch (Exception ex) {
			errorMsg = "gzip fail : " + ex.toString();
		}
		return false;
	}

	public static boolean gzip(InputStream ins, String oPath, String oName) {
		try {
			FileOutputStream oos = new FileOutputStream(new File(oPath, oName));
			boolean res = gzip(ins, oos);
			oos.close();
			return res;
		} catch (Exception ex) {
			errorMsg = "gzip fail : " + ex.toString();
		}
		return false;
	}

	public static boolean gzip(String iPath_Name, String oPath_Name) {
		// Only the input file is managed by try-with-resources; the output is closed by gzip(ins,
		// oos) and again by the explicit close.
		try (FileInputStream gins = new FileInputStream(iPath_Name)) {
			FileOutputStream oos = new FileOutputStream(oPath_Name);
			boolean res = gzip(gins, oos);
			oos.close();
			return res;
		} catch (Exception ex) {
			errorMsg = "gzip fail : " + ex.toString();
		}
		return false;
	}
}

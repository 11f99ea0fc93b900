/*
 * Static helpers move bytes between files, streams and arrays: they read whole contents, read CR
 * LF lines, rewrite text line by line, and save streams or arrays to files, creating missing
 * parent directories first. The reading, writing and copying methods do not throw. They catch
 * exceptions, store a message in the shared static errorMsg and return null, false or -1. No
 * method resets that message, so callers should check getErrorMsg right after a failed call.
 * replace builds on the String readLine, and the stream-taking saveFile variants build on toOut.
 */
package sysview.zhiren.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sysview.zhiren.function.SvString;

public class SvIO {
	/**
	 * Set by every failing method of the class and never cleared, so it holds the most recent
	 * failure from any caller.
	 */
	protected static String errorMsg = "";

	public static String getErrorMsg() {
		return errorMsg;
	}

	public static void main(String args[]) {
		try {
			String fileName = "E:\\Workspace\\Develop\\Java\\Temp\\Hello.java";
			byte[] aa = new byte[512];
			// Only the first 512 bytes are read, and the reported length is the array size, not
			// the number of bytes read.
			readFile(new File(fileName), aa);
			System.out.print(new String(aa));

			System.out.println("aa: " + aa.length);
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public static byte[] readFile(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The array is sized from available() and returned only if one read call fills it
			// exactly. For an empty file the size is 0 and read returns 0, so an empty array comes
			// back. The stream is closed on every path.
			int size = fis.available();
			byte[] content = new byte[size];
			if (fis.read(content) == size) {
				fis.close();
				return content;
			} else {
				errorMsg = "\u00c5\u00aa\u00a4J\u00aa\u00ba\u00c0\u00c9\u00ae\u00d7\u00aa\u00f8\u00ab\u00d7\u00a4\u00a3\u00b2\u00c5";
				fis.close();
				return null;
			}
		} catch (IOException ioe) {
			errorMsg = "SvIO.readFile error: " + ioe.toString();
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioe2) {
				errorMsg = "SvIO.readFile close error: " + ioe2.toString();
			}
			return null;
		}
	}

	public static boolean readFile(File file, byte[] content) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// One read call from the file start. This is true when at least one byte arrived, and
			// false for an empty file (-1) or a zero-length array (0). Array slots past the bytes
			// read keep their previous values.
			boolean ok = (fis.read(content) > 0);
			if (ok)
				fis.close();
			else {
				errorMsg = "\u00c5\u00aa\u00a4J\u00aa\u00ba\u00c0\u00c9\u00ae\u00d7\u00bf\u00f9\u00bb~";
				fis.close();
			}
			return ok;
		} catch (IOException ioe) {
			errorMsg = "SvIO.readFile error: " + ioe.toString();
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioe2) {
				errorMsg = "SvIO.readFile close error: " + ioe2.toString();
			}
			return false;
		}
	}

	public static byte[] readFile(InputStream ins) {
		try {
			// Same exact-size check as the File variant, but the caller's stream is left open.
			int size = ins.available();
			byte[] content = new byte[size];
			if (ins.read(content) == size) {
				return content;
			} else {
				errorMsg = "\u00c5\u00aa\u00a4J\u00aa\u00ba\u00c0\u00c9\u00ae\u00d7\u00aa\u00f8\u00ab\u00d7\u00a4\u00a3\u00b2\u00c5";
				return null;
			}
		} catch (IOException ioe) {
			errorMsg = "SvIO.readFile error: " + ioe.toString();
			return null;
		}
	}

	// A line ends only at CR LF; the terminator is kept in the returned text.
	public static String readLine(InputStream ins) {
		try {
			// Null is returned only when the stream is already at its end before a line starts;
			// later, end of stream closes the line with what was gathered. Example: bytes
			// "ab\r\ncd" give "ab\r\n", then "cd", then null.
			int cur = ins.read();
			if (cur < 0)
				return null;
			ByteArrayOutputStream sb = new ByteArrayOutputStream();
			byte[] temp = new byte[256];
			// The buffer is flushed when 255 bytes are waiting, so a 300-byte line is appended as
			// 255 bytes and then 45. The whole line is decoded once with the platform default
			// charset.
			int maxLen = temp.length - 1;
			int idxTmp = 0;
			for (;;) {
				if (idxTmp == maxLen) {
					sb.write(temp, 0, maxLen);
					idxTmp = 0;
				}
				temp[idxTmp++] = (byte) cur;
				// The byte after a CR is stored whatever it is. Only an LF ends the line there;
				// otherwise the CR and that byte both stay in the line.
				if (cur == 13) {
					if ((cur = ins.read()) < 0)
						break;
					if (idxTmp == maxLen) {
						sb.write(temp, 0, maxLen);
						idxTmp = 0;
					}
					temp[idxTmp++] = (byte) cur;
					if (cur == 10) {
						break;
					}
				}
				if ((cur = ins.read()) < 0) {
					break;
				}
			}
			if (idxTmp > 0)
				sb.write(temp, 0, idxTmp);
			return sb.toString();
		} catch (IOException ioe) {
			// The message here is the bare exception text, without a method prefix.
			errorMsg = ioe.toString();
		} catch (Exception ex) {
			errorMsg = ex.toString();
		}
		return null;
	}

	/**
	 * Copies one line's raw bytes into temp and returns how many were stored, or -1 at end of
	 * stream or on error. It stops after temp.length - 1 bytes. Example: "ab\r\n" with a 16-byte
	 * temp returns 4, holding a, b, 13, 10.
	 */
	public static int readLine(InputStream ins, byte[] temp) {
		try {
			int cur = ins.read();
			if (cur < 0)
				return -1;
			int sizeTmp = 0;
			int maxLen = temp.length - 1;
			for (;;) {
				temp[sizeTmp++] = (byte) cur;
				if (cur == 13) {
					if ((sizeTmp == maxLen) || ((cur = ins.read()) < 0)) {
						break;
					}
					temp[sizeTmp++] = (byte) cur;
					if (cur == 10) {
						break;
					}
				}
				if (((cur = ins.read()) < 0) || (sizeTmp >= maxLen)) {
					break;
				}
			}
			return sizeTmp;
		} catch (IOException ioe) {
			errorMsg = ioe.toString();
		} catch (Exception ex) {
			errorMsg = ex.toString();
		}
		return -1;
	}

	public static InputStream replace(InputStream source_ins, String rep_text,
			String new_text) {
		try {
			String line = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A read error inside readLine ends this loop like end of stream, so the text gathered
			// so far is returned and errorMsg holds the error. Terminators stay in each line, so
			// the line structure is preserved. The source stream is not closed.
			while ((line = readLine(source_ins)) != null) {
				line = SvString.replace(line, rep_text, new_text);
				baos.write(line.getBytes());
			}

			baos.flush();
			ByteArrayInputStream swappedStream = new ByteArrayInputStream(
					baos.toByteArray());
			baos.close();
			return swappedStream;
		} catch (Exception e) {
			errorMsg = "SvIO.replace error: " + e.toString();
		}
		return null;
	}

	/**
	 * Any existing content is overwritten with everything toOut copies from ins, and toOut's
	 * result is returned; ins is not closed.
	 */
	public static boolean saveFile(InputStream ins, String file_path) {
		FileOutputStream out = null;
		boolean res = false;
		try {
			File theFile = new File(file_path);
			if (!theFile.exists()) {
				File theDir = theFile.getParentFile();
				if (theDir != null && !theDir.exists()) {
					theDir.mkdirs();
				}

				theFile.createNewFile();
			}

			out = new FileOutputStream(theFile);
			res = toOut(ins, out);
			out.close();
		} catch (Exception ex) {
			errorMsg = "savaFile fail : " + ex.toString();
			res = false;
		}
		return res;
	}

	public static boolean saveFile(InputStream ins, String file_url,
			String file_name) {
		FileOutputStream out = null;
		boolean res = false;
		try {
			// The target is resolved as file_name inside directory file_url; otherwise the same as
			// the single-path variant.
			File theFile = new File(file_url, file_name);
			if (!theFile.exists()) {
				File theDir = theFile.getParentFile();
				if (theDir != null && !theDir.exists()) {
					theDir.mkdirs();
				}

				theFile.createNewFile();
			}

			out = new FileOutputStream(theFile);
			res = toOut(ins, out);
			out.close();
		} catch (Exception ex) {
			errorMsg = "savaFile fail : " + ex.toString();
			res = false;
		}
		return res;
	}

	public static boolean saveFile(String file_name, byte[] content) {
		FileOutputStream out = null;
		boolean res = false;
		try {
			File theFile = new File(file_name);
			if (!theFile.exists()) {
				File theDir = theFile.getParentFile();
				if (theDir != null && !theDir.exists()) {
					theDir.mkdirs();
				}

				theFile.createNewFile();
			}

			out = new FileOutputStream(theFile);
			// Returns true only after both the write and the close succeed.
			out.write(content);
			out.close();
			res = true;
		} catch (Exception ex) {
			errorMsg = "savaFile fail : " + ex.toString();
		}
		return res;
	}

	public static ByteArrayInputStream toByteArrayIn(InputStream ins) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int bytesRead;
			// Copies in 8 KB chunks until a read returns no bytes, then closes ins and returns a
			// stream over the in-memory copy.
			while ((bytesRead = ins.read(buffer)) > 0) {
				baos.write(buffer, 0, bytesRead);
			}

			ins.close();
			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			baos.close();
			return bais;
		} catch (Exception e) {
			errorMsg = "toByteArrayIn fail : " + e.toString();
		}
		return null;
	}

	public static boolean toOut(InputStream ins, OutputStream oos) {
		try {
			byte[] buf = new byte[8192];
			int len = 0;
			// Copies until read returns -1. Neither stream is closed or flushed, so the caller
			// owns both.
			while ((len = ins.read(buf)) >= 0) {
				oos.write(buf, 0, len);
			}
			return true;
		} catch (Exception ex) {
			errorMsg = "toOut fail : " + ex.toString();
		}
		return false;
	}
}

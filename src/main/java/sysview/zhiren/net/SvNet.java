/*
 * Maps a file extension to a MIME type string by comparing it, lowercased, against a fixed list of
 * extensions, and returns application/octet-stream for anything not listed. The class keeps no
 * per-call state and has no instances; both members are static.
 */
package sysview.zhiren.net;

public class SvNet
{
	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------
	private static String errorMsg = "";
	// ----------------------------------------------------------------------------------------------------
	// methods
	// ----------------------------------------------------------------------------------------------------				
	public static String getErrorMsg() { return errorMsg; }
	/**
	 * fext is the bare extension without a dot: "PDF" lowercases to "pdf" and gives
	 * application/pdf, while ".pdf" matches nothing and gets the fallback. A null fext throws a
	 * NullPointerException on toLowerCase.
	 */
	public static String getMimeType(String fext)
	{
		String f = fext.toLowerCase();
		if (f.equals("htm")) return "text/html";
		if (f.equals("html")) return "text/html";
		if (f.equals("html")) return "text/html";
		if (f.equals("css")) return "text/css";
		if (f.equals("xml")) return "text/xml";
		if (f.equals("xsl")) return "text/xml";
		if (f.equals("pdf")) return "application/pdf";
		// Several extensions share one type: doc and dot both give application/msword, and the six
		// xl* entries below all give the Excel type.
		if (f.equals("doc")) return "application/msword";
		if (f.equals("dot")) return "application/msword";
		if (f.equals("pps")) return "application/vnd.ms-powerpoint";
		if (f.equals("ppt")) return "application/vnd.ms-powerpoint";
		if (f.equals("xla")) return "application/vnd.ms-excel";
		if (f.equals("xlc")) return "application/vnd.ms-excel";
		if (f.equals("xlm")) return "application/vnd.ms-excel";
		if (f.equals("xls")) return "application/vnd.ms-excel";
		if (f.equals("xlt")) return "application/vnd.ms-excel";
		if (f.equals("xlw")) return "application/vnd.ms-excel";
		if (f.equals("txt")) return "text/plain";
		if (f.equals("rtx")) return "text/richtext";
		if (f.equals("mpe")) return "video/mpeg";
		if (f.equals("mpeg")) return "video/mpeg";
		if (f.equals("mpg")) return "video/mpeg";
		if (f.equals("mpv2")) return "video/mpeg";
		if (f.equals("mov")) return "video/quicktime";
		if (f.equals("qt")) return "video/quicktime";
		if (f.equals("ra")) return "audio/x-pn-realaudio";
		if (f.equals("ram")) return "audio/x-pn-realaudio";
		if (f.equals("asf")) return "video/x-ms-asf";
		if (f.equals("asr")) return "video/x-ms-asf";
		if (f.equals("asx")) return "video/x-ms-asf";
		if (f.equals("avi")) return "video/x-msvideo";
		if (f.equals("mp3")) return "audio/mpeg";
		if (f.equals("mid")) return "audio/mid";
		if (f.equals("rmi")) return "audio/mid";
		if (f.equals("wav")) return "audio/wav";
		if (f.equals("gif")) return "image/gif";
		if (f.equals("bmp")) return "image/bmp";
		if (f.equals("dib")) return "image/bmp";
		if (f.equals("ico")) return "image/x-icon";
		if (f.equals("jpe")) return "image/jpeg";
		if (f.equals("jpeg")) return "image/jpeg";
		if (f.equals("jpg")) return "image/jpeg";			
		if (f.equals("zip")) return "application/x-zip-compressed";
		if (f.equals("gz")) return "application/x-gzip";
		// exe is mapped explicitly to the same value the fallback returns.
		if (f.equals("exe")) return "application/octet-stream";
		if (f.equals("eml")) return "message/rfc822";
		if (f.equals("hlp")) return "application/winhlp";
		if (f.equals("wdl")) return "application/x-dynadoc";
		// Fallback for any extension not listed above, including the empty string.
		return "application/octet-stream";		
	}	
}

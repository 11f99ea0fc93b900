/*
 * Fetches files and page output from a web server over plain HTTP at host:port. download builds
 * one URL per file name and writes each response body into localDir, and runRemotePage sends a
 * POST to a page and returns the response text. Failures do not throw: download returns false and
 * runRemotePage returns null, with the exception text in errorMsg.
 */
package sysview.zhiren.net;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import sysview.zhiren.function.SvString;

public class SvHttp
{
	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------
	protected String host = null;
	/**
	 * Default port, kept when the one-argument constructor is used.
	 */
	protected int port = 80;

	private String errorMsg = "";
	
	public String getErrorMsg() { return errorMsg; }
	// ----------------------------------------------------------------------------------------------------
	// constructors
	// ----------------------------------------------------------------------------------------------------		
	public SvHttp(String host)
	{
		this.host = host;
	}
	public SvHttp(String host, int port)
	{
		this.host = host;
		this.port = port;
	}
	// ----------------------------------------------------------------------------------------------------
	// methods
	// ----------------------------------------------------------------------------------------------------					
	// file list is separated by ',' (44)
	public boolean download(String remoteDir, String fileList, String localDir)
	{
		return download(remoteDir,fileList,localDir,44);
	}
	public boolean download(String remoteDir, String fileList, String localDir, int divider)
	{
		return download(remoteDir,SvString.split(fileList,divider),localDir);
	}
	public boolean download(String remoteDir, String fileNames[], String localDir)
	{
		try
		{
			for (int i=0;i<fileNames.length;i++)
			{		
				URL url = new URL("http://"+host+":"+String.valueOf(port)+"/"+remoteDir+"/"+fileNames[i]);
				URLConnection connection = url.openConnection();
				// connect() throws when the host can't be reached; getContentLength alone would
				// hide that as a missing length.
				connection.connect();
				int contentLength=connection.getContentLength();
				// A zero length skips the file with no local file created, and the file still counts
				// as success. A missing length header (-1, e.g. chunked) reads to the end.
				if (contentLength!=0)
				{
					try (InputStream in = connection.getInputStream();
						FileOutputStream out = new FileOutputStream(localDir+System.getProperty("file.separator")+fileNames[i]))
					{
						byte[] data = new byte[8192];
						int nCount = 0;
						// Reads until -1 and writes only the nCount bytes each read filled.
						while ((nCount=in.read(data))>=0)
						{
							out.write(data,0,nCount);
						}
						out.flush();
					}
				}
			}
			// True once every name has been handled; the first exception stops the loop, and files
			// already written stay on disk.
			return true;
		}
		catch (IOException e) { errorMsg = "io error: "+e.toString(); }
		catch (Exception e) { errorMsg = "error: "+e.toString(); }	
		return false;
	}
	
	public String runRemotePage(String page, String query)
	{
		try 
		{
			// query is appended after "?" as given, so an empty query leaves a trailing "?".
			URL url = new URL("http://"+host+":"+String.valueOf(port)+"/"+page+"?"+query);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			// Nothing is written to the output stream; the request is sent when getInputStream is
			// called.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-Type","application/octect-stream");
			StringBuffer buffer = new StringBuffer("");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
			{
				String line;
				// readLine drops line terminators, so lines are joined with nothing between them:
				// a body "a\nb" returns "ab".
				while ((line=in.readLine()) != null)
					buffer.append(line);
			}
			connection.disconnect();
			return buffer.toString();
		}
		catch (Exception e) { errorMsg = e.toString(); }
		// null marks a failure, which keeps it apart from an empty response body, returned as "".
		return null;
	}
}

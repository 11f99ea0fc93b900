/*
 * Same job as the plain HTTP client but over HTTPS, with port 443 as the default. Both download
 * and runRemotePage send POST requests with no body and read the response stream. runRemotePage
 * also sets a protocol handler property and adds a security provider before it connects. Failures
 * return false or null and store the exception text in errorMsg.
 */
package sysview.zhiren.net;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;

import sysview.zhiren.function.SvString;

public class SvHttps
{
	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------
	protected String host = null;
	/**
	 * Default port, kept when the one-argument constructor is used.
	 */
	protected int port = 443;

	private String errorMsg = "";
	
	public String getErrorMsg() { return errorMsg; }
	// ----------------------------------------------------------------------------------------------------
	// constructors
	// ----------------------------------------------------------------------------------------------------		
	public SvHttps(String host)
	{
		this.host = host;
	}
	public SvHttps(String host, int port)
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
				URL url = new URL("https://"+host+":"+String.valueOf(port)+"/"+remoteDir+"/"+fileNames[i]);
				HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
				// Unlike the plain HTTP download, which uses the default GET, each file here is
				// requested with POST.
				connection.setRequestMethod("POST");
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setDefaultUseCaches(false);
				connection.setRequestProperty("Content-Type","application/octect-stream");
				// There is no content-length check here, so a zero-length body still creates an
				// empty local file.
				try (InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(localDir+System.getProperty("file.separator")+fileNames[i]))
				{
					byte[] data = new byte[8192];
					int nCount = 0;
					while ((nCount=in.read(data))>=0)
						out.write(data,0,nCount);
					out.flush();
				}
			}
			// The first exception stops the loop; files already written stay in localDir.
			return true;
		}
		catch (IOException e) { errorMsg = "io error: "+e.toString(); }
		catch (Exception e) { errorMsg = "error: "+e.toString(); }	
		return false;
	}
	
	public String runRemotePage(String page, String query)
	{
		// This is a JVM-wide system property set again on every call, so it applies to the whole
		// process, not just this object.
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
		// Security.addProvider returns -1 and adds nothing when a provider of the same name is
		// already installed, so repeated calls do not stack duplicates.
		Security.addProvider(new Provider());
		try 
		{
			URL url = new URL("https://"+host+":"+String.valueOf(port)+"/"+page+"?"+query);
			HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-Type","application/octect-stream");
			StringBuffer buffer = new StringBuffer("");
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream())))
			{
				String line;
				// Line terminators are dropped, so "a\nb" comes back as "ab"; the reader decodes
				// with the platform default charset.
				while ((line=in.readLine()) != null)
					buffer.append(line);
			}
			connection.disconnect();
			return buffer.toString();
		}
		catch (Exception e) { errorMsg = e.toString(); }
		// null means the request failed; the reason is in errorMsg.
		return null;
	}
}

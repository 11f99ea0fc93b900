/*
 * Moves files between a local directory and an FTP server over one connection held in ftp. login
 * opens that connection and has to run before upload or download; without it they fail and return
 * false. logout closes it. The list forms of upload and download split a delimited name string and
 * pass the array to the array form, which copies each file in binary mode through a buffer of
 * BUFFERSIZE bytes. No public method throws: a failure returns false and leaves the exception text
 * in errorMsg.
 */
package sysview.zhiren.net;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

import sysview.zhiren.function.SvString;

public class SvFtp
{
	// ----------------------------------------------------------------------------------------------------
	// constants
	// ----------------------------------------------------------------------------------------------------
	static final int BUFFERSIZE = 8192;
	// ----------------------------------------------------------------------------------------------------
	// properties
	// ----------------------------------------------------------------------------------------------------
	protected FtpClient ftp = null;

	protected String hostIP = null;
	protected int hostPort = 21;

	protected String username = null;
	protected String userpwd = null;

	/**
	 * Holds the text of the most recent failure; success never clears it, so an old message can
	 * remain after a later call returns true.
	 */
	protected String errorMsg = "";

	public String getErrorMsg() { return errorMsg; }
	// ----------------------------------------------------------------------------------------------------
	// constructors
	// ----------------------------------------------------------------------------------------------------		
	public SvFtp(String hostIP, int hostPort)
	{
		// Only stores the address; no connection is made until login.
		this.hostIP = hostIP;
		this.hostPort = hostPort;
	}
	// ----------------------------------------------------------------------------------------------------
	// methods
	// ----------------------------------------------------------------------------------------------------			
	public boolean login(String username, String userpwd)
	{
		this.username = username;	
		this.userpwd = userpwd;
		try
		{
			// Each login opens a fresh connection to hostIP:hostPort and replaces whatever client
			// ftp held before, after closing it.
			if (ftp != null) logout();
			ftp = new FtpClient(hostIP,hostPort);
			// If login throws here, ftp still refers to the new client, so a later logout will
			// close it.
			ftp.login(username,userpwd);
			return true;
		}
		catch (IOException e) { errorMsg = e.toString(); }
		catch (Exception e) { errorMsg = e.toString(); }		
		return false;	
	}
	
	public boolean logout()
	{
		try
		{
			// Before any login ftp is null, so this throws a NullPointerException, which the
			// generic catch turns into false.
			ftp.closeServer();
			return true;
		}
		catch (IOException e) { errorMsg = e.toString(); }
		catch (Exception e) { errorMsg = e.toString(); }		
		return false;
	}

	// file list is separated by ',' (44)
	public boolean upload(String remoteDir, String localDir, String fileList)
	{
		return upload(remoteDir,localDir,fileList,44);
	}
	/**
	 * divider is passed to SvString.split as the delimiter code, the way 44 stands for ',' in the
	 * overload above.
	 */
	public boolean upload(String remoteDir, String localDir, String fileList, int divider)
	{
		return upload(remoteDir,localDir,SvString.split(fileList,divider));
	}
	/**
	 * The remote path is remoteDir + name with no separator added, so remoteDir must end with '/'
	 * itself, while the local path gets the platform separator: remoteDir "/in/", localDir
	 * "C:\\out" and name "a.txt" send C:\out\a.txt to /in/a.txt.
	 */
	public boolean upload(String remoteDir, String localDir, String fileNames[])
	{
		try
		{
			// Binary mode makes the server store the bytes unchanged, with no line-ending
			// conversion.
			ftp.binary();
			for (int i=0;i<fileNames.length;i++)
			{		
				try (FileInputStream in = new FileInputStream(localDir+System.getProperty("file.separator")+fileNames[i]);
					TelnetOutputStream out = ftp.put(remoteDir+fileNames[i]))
				{
					byte[] data = new byte[BUFFERSIZE];
					int nCount = 0;
					// read with a nonzero length blocks until at least one byte arrives, so the
					// loop ends only on -1 at end of file.
					while ((nCount=in.read(data,0,BUFFERSIZE))>=0)
						out.write(data,0,nCount);
					out.flush();
				}
			}
			// Reached only when every file was copied; the first failure stops the loop and files
			// already sent stay on the server.
			return true;
		}
		catch (IOException e) { errorMsg = e.toString(); }
		catch (Exception e) { errorMsg = e.toString(); }		
		return false;
	}

	// file list is separated by ',' (44)
	public boolean download(String remoteDir, String fileList, String localDir)
	{
		return download(remoteDir,fileList,localDir,44);
	}
	public boolean download(String remoteDir, String fileList, String localDir, int divider)
	{
		return download(remoteDir,SvString.split(fileList,divider),localDir);
	}
	/**
	 * Mirrors the array form of upload, with the same remoteDir + name rule; an existing local
	 * file of that name is truncated and overwritten.
	 */
	public boolean download(String remoteDir, String fileNames[], String localDir)
	{
		try
		{
			ftp.binary();
			for (int i=0;i<fileNames.length;i++)
			{		
				// try-with-resources closes both streams even when a copy fails, and closing the
				// data stream ends that file's transfer.
				try (TelnetInputStream in = ftp.get(remoteDir+fileNames[i]);
					FileOutputStream out = new FileOutputStream(localDir+System.getProperty("file.separator")+fileNames[i]))
				{
					byte[] data = new byte[BUFFERSIZE];
					int nCount = 0;
					while ((nCount=in.read(data,0,BUFFERSIZE))>=0)
						out.write(data,0,nCount);
					out.flush();
				}
			}
			return true;
		}
		catch (IOException e) { errorMsg = e.toString(); }
		catch (Exception e) { errorMsg = e.toString(); }		
		return false;
	}
}

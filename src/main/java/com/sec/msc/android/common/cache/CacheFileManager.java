/*
 * Stores each cache entry as one file in a single directory, written through Java object
 * serialization as a UTF url, then a long expiry time, then the raw payload bytes. saveFile writes
 * that layout. loadUrl reads only the url and expiry header. loadFile skips the header and returns
 * the payload, so all three must keep the same field order. The remaining methods check, list and
 * delete files by name in the directory given to the constructor.
 */
package com.sec.msc.android.common.cache;

import com.sec.msc.android.common.log.SLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheFileManager
{
	private File cacheDir;

	public CacheFileManager(File cacheDir)
	{
		this.cacheDir = cacheDir;
	}

	/**
	 * Creates only the last directory level when it is missing; returns false if that mkdir fails,
	 * and true when the directory already exists.
	 */
	public boolean checkCacheDir()
	{
		boolean ret = true;
		if(!cacheDir.exists())
		{
			ret = cacheDir.mkdir();
		}
		return ret;
	}

	/**
	 * When the directory can't be created, the call returns without writing or throwing, so a
	 * skipped save looks the same to the caller as a successful one.
	 */
	public void saveFile(String filename, String url, long expire, byte[] buffer) throws IOException
	{

		if(checkCacheDir())
		{
			File saveFile = new File(cacheDir, filename);
			// Any existing file of this name is replaced, not appended to.
			if(saveFile.exists())
				saveFile.delete();
			try
			{
				saveFile.createNewFile();
			}
			catch(IOException e1)
			{
				e1.printStackTrace();
				throw e1;
			}
			FileOutputStream fos = null;
			ObjectOutputStream oos = null;
			try
			{
				fos = new FileOutputStream(saveFile);
				oos = new ObjectOutputStream(fos);

				// The header order, url then expire, must match the reads in loadUrl and loadFile.
				oos.writeUTF(url);
				oos.writeLong(expire);

				oos.write(buffer);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			finally
			{
				if(null != oos)
					try
					{
						oos.close();
					}
					catch(IOException e)
					{
						SLog.wt("Failed to close ObjectOutputStream", e);
					}
				if(null != fos)
					try
					{
						fos.close();
					}
					catch(IOException e)
					{
						SLog.wt("Failed to close FileOutputStream", e);
					}
			}
		}
	}

	/**
	 * Returns null when the file is missing; the filename field is set from the argument, not read
	 * from the file.
	 */
	public HttpFileInfo loadUrl(String filename) throws IOException
	{
		File readFile = new File(cacheDir, filename);
		if(!readFile.exists())
		{
			return null;
		}

		HttpFileInfo file = new HttpFileInfo();
		file.filename = filename;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try
		{
			fis = new FileInputStream(readFile);
			ois = new ObjectInputStream(fis);

			file.url = ois.readUTF();
			file.expire = ois.readLong();
		}
		catch(IOException e)
		{
			SLog.wt("Failed to load File", e);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if(null != ois)
				try
				{
					ois.close();
				}
				catch(IOException e)
				{
					SLog.wt("Failed to close ObjectInputStream", e);
				}
			if(null != fis)
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
					SLog.wt("Failed to close FileInputStream", e);
				}
		}

		return file;
	}

	public boolean checkFile(String filename) throws IOException
	{
		boolean result = false;

		File readFile = new File(cacheDir, filename);
		if(readFile.exists())
		{
			result = true;
			SLog.i("checkFile() cacheDir = " + cacheDir + ", filename = " + filename);
		}
		return result;
	}

	public byte[] loadFile(String filename) throws IOException
	{
		byte[] retByte = null;

		File file = new File(cacheDir, filename);
		if(!file.exists())
		{
			return null;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		ByteArrayOutputStream bos = null;

		try
		{
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);

			bos = new ByteArrayOutputStream(1024);

			// The header values are read and discarded to reach the payload.
			ois.readUTF();
			ois.readLong();

			byte[] temp = new byte[1024];
			int recv = 0;
			// Copies the payload up to 1024 bytes per read until read returns -1 at the end of the
			// stream.
			while((recv = ois.read(temp)) >= 0)
			{
				bos.write(temp, 0, recv);
			}
			retByte = bos.toByteArray();
		}
		catch(IOException e)
		{
			SLog.wt("Failed to load File", e);
			throw e;
		}
		finally
		{
			if(bos != null)
				try
				{
					bos.close();
				}
				catch(IOException e)
				{
					SLog.wt("Failed to close ByteArrayOutputStream", e);
				}
			if(ois != null)
				try
				{
					ois.close();
				}
				catch(IOException e)
				{
					SLog.wt("Failed to close ObjectInputStream", e);
				}
			if(fis != null)
				try
				{
					fis.close();
				}
				catch(IOException e)
				{
					SLog.wt("Failed to close FileInputStream", e);
				}
		}
		return retByte;
	}

	public boolean remove(String filename)
	{
		File file = new File(cacheDir, filename);
		return file.delete();
	}

	public String[] list()
	{
		// A missing directory yields an empty array rather than null.
		return cacheDir.exists() ? cacheDir.list() : new String[0];
	}

	public void removeAllCache()
	{
		// Deletes only the entries directly inside the directory; listFiles gives null when, for
		// example, the directory does not exist.
		File[] files = cacheDir.listFiles();
		if(files == null)
			return;
		for(File file : files)
		{
			file.delete();
		}
	}

}

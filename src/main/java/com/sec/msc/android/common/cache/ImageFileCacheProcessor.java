/*
 * Keeps a disk cache of images keyed by url, backed by a CacheFileManager and an in-memory map
 * from url to file name that lookups consult before touching disk. initialize must run once with a
 * directory; it creates the queue, map and file manager and starts a thread that rebuilds the map
 * from unexpired files. putImage and refreshCache only queue work, which one save worker thread at
 * a time drains, either encoding an image to a file or rerunning the rebuild. checkImage and
 * getImage read through the map and drop entries whose files are gone. shutDown clears the shared
 * state, so later calls re-initialize from the kept directory.
 */
package com.sec.msc.android.common.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.sec.msc.android.common.log.SLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Caching & loading class for Drawable
 * - putImage(String url, Drawable image) : Saving image to the cache directory
 * - refreshCache() : Queues a background task that removes expired cache files.
 * - checkImage(String url) : Checking the validation of the cache for url.(returns true or false)
 * - getImage(String url) : Getting Drawable object according to url if it is already cached.
 */
public class ImageFileCacheProcessor
{
	/**
	 * Free space in megabytes below which the save worker wipes the whole cache.
	 */
	public static final long SAVE_MIN_SIZE = 10;
	private static final String FILE_EXTENSION = ".cache_img";
	private static final int FILE_MAX_COUNT = 1000;
	/**
	 * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000, which still fits in an int.
	 */
	private static final int EXPIRE_DATE = (24 * 60 * 60 * 1000) * 7;
	private static final long MBYTE_1 = 1048576;
	private static final ImageFileCacheProcessor instance = new ImageFileCacheProcessor();

	private CacheFileManager cache;
	private Object lock = new Object();
	// Maps url to cache file name; shared by request threads and worker threads.
	private ConcurrentHashMap<String, String> fileUrlMap;
	private File cacheDir;

	/**
	 * Null means not initialized or shut down; true means no save worker is running, and a worker
	 * holds it at false while it drains the queue.
	 */
	private volatile AtomicBoolean toDoWorks;
	/**
	 * Holds at most 20 pending items; offer fails rather than blocking when the queue is full.
	 */
	private BlockingQueue<FileInfo> queueForSave;

	private ImageFileCacheProcessor()
	{

	}

	public static ImageFileCacheProcessor getInstance()
	{
		return instance;
	}

	/*
	 * Initializes the processor once; a null cacheDir keeps the previously set directory.
	 */
	public void initialize(File cacheDir)
	{
		if(toDoWorks == null)
		{
			synchronized(lock)
			{
				// Checked again under the lock so that two racing callers create the queue, map
				// and load thread only once.
				if(toDoWorks == null)
				{
					toDoWorks = new AtomicBoolean(true);
					if(cacheDir != null)
						this.cacheDir = cacheDir;

					queueForSave = new ArrayBlockingQueue<FileInfo>(20);
					fileUrlMap = new ConcurrentHashMap<String, String>();
					cache = new CacheFileManager(this.cacheDir);

					invokeThreadForLoad();
				}
			}
		}
	}

	public void shutDown()
	{
		synchronized(lock)
		{
			toDoWorks = null;
			if(queueForSave != null)
				queueForSave.clear();
			queueForSave = null;

			if(fileUrlMap != null)
				fileUrlMap.clear();
			fileUrlMap = null;

			cache = null;
		}
	}

	/*
	 * Queues the image for saving to the cache directory.
	 */
	public boolean putImage(String url, Drawable image)
	{
		// Lazily re-initializes after shutDown, as long as a directory was set by an earlier
		// initialize.
		if(toDoWorks == null)
		{
			if(cacheDir == null)
				return false;
			else
				initialize(null);
		}

		boolean result = false;

		try
		{
			FileInfo fi = new FileInfo(url, image);
			// Returns false without blocking when 20 items are already queued, and in that case
			// the image is dropped.
			result = queueForSave.offer(fi);
		}
		catch(ClassCastException e)
		{
		}
		catch(NullPointerException e)
		{
		}
		catch(IllegalArgumentException e)
		{
		}

		if(result)
			invokeThreadForSave();
		return result;
	}

	/*
	 * Queues a task that removes expired cache files.
	 */
	public void refreshCache()
	{
		if(queueForSave != null)
		{
			// A FileInfo built without arguments has refresh set to true and carries no url or
			// image.
			FileInfo fi = new FileInfo();
			queueForSave.offer(fi);
			invokeThreadForSave();
		}
	}

	/*
	 * Loads the cached file list in a background thread.
	 */
	private void invokeThreadForLoad()
	{
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					refreshExpiredFiles();
				}
				catch(RuntimeException e)
				{
					SLog.wt("invokeThreadForLoad Exception ........", e);
				}
			}
		});
		thread.start();
	}

	/**
	 * Refresh expired files from Hard-drive
	 */
	private void refreshExpiredFiles()
	{
		if(toDoWorks == null || cacheDir == null || cache == null)
			return;

		if(fileUrlMap == null)
			return;

		final String[] files = cache.list();
		if(files == null)
			return;

		// Clears the map first so that urls whose files are now gone or expired drop out.
		fileUrlMap.clear();

		for(String f : files)
		{
			if(f.indexOf('.') < 0)
				continue;

			final String extent = f.substring(f.lastIndexOf('.'));
			if(extent == null || !extent.equals(FILE_EXTENSION))
				break;

			try
			{
				final HttpFileInfo hfi = cache.loadUrl(f);
				if(hfi == null)
					break;

				// Expired files are deleted from disk and left out of the map.
				if(hfi.expire < System.currentTimeMillis())
				{
					removeFile(hfi.filename);
					continue;
				}
				// putIfAbsent keeps the first file read when two files hold the same url.
				fileUrlMap.putIfAbsent(hfi.url, hfi.filename);
			}
			catch(IOException ioe)
			{
				SLog.wt("refreshExpiredFiles", ioe);
			}
		}
	}

	private void removeFile(String filename)
	{
		if(filename == null || cache == null)
			return;
		cache.remove(filename);
	}

	/**
	 * Calling save method in queue
	 */
	private void invokeThreadForSave()
	{
		if(toDoWorks == null)
			return;

		// Only the caller that flips the flag from true to false starts a worker, so only one
		// thread drains the queue at a time.
		if(!toDoWorks.getAndSet(false))
			return;

		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				boolean keepWorking = true;
				try
				{
					// Block size is read once; available blocks are re-read on each loop because
					// free space changes as files are written.
					File dir = Environment.getDataDirectory();
					final StatFs stat = new StatFs(dir.getPath());
					final long blockSize = stat.getBlockSize();

					while(keepWorking)
					{
						if(toDoWorks == null || queueForSave == null || cacheDir == null)
							return;

						final long availableBlocks = stat.getAvailableBlocks();
						// Converts free bytes to whole megabytes: 2560 available blocks of 4096
						// bytes give 10485760 / 1048576 = 10, which is not below SAVE_MIN_SIZE.
						long freeSize = (availableBlocks * blockSize) / (MBYTE_1);

						final int fileCount = fileUrlMap.size();
						// Past 1000 mapped files or under 10 MB free, every cache file and mapping
						// is dropped before the next item is handled.
						if(freeSize < SAVE_MIN_SIZE || fileCount > FILE_MAX_COUNT)
						{
							cache.removeAllCache();
							fileUrlMap.clear();
						}

						// Waits up to five seconds for work; if the queue stays empty that long,
						// the worker ends.
						final FileInfo fi = queueForSave.poll(5, TimeUnit.SECONDS);
						if(fi == null)
						{
							keepWorking = false;
							break;
						}

						// Refresh runs on this thread, in queue order.
						if(fi.refresh)
							refreshExpiredFiles();
						else
							saveImage(fi);
					}
				}
				catch(InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				catch(RuntimeException e)
				{
					SLog.wt("invokeThreadForSave Exception ........", e);
				}

				// Skipped after shutDown, so no new worker starts until initialize runs again. An
				// image queued after the last poll timed out starts the next worker.
				if(toDoWorks != null)
				{
					toDoWorks.set(true);
					if(queueForSave != null && !queueForSave.isEmpty())
						invokeThreadForSave();
				}
			}
		});
		thread.start();
	}

	private void saveImage(FileInfo fi)
	{
		if(toDoWorks != null)
		{
			// saveFile returns null when nothing was written, and then no mapping is made.
			String saveName = saveFile(fi.url, fi.image);
			if(saveName != null)
			{
				if(fileUrlMap != null)
				{
					// If another save mapped this url while the file was being written, the new
					// file is deleted and the existing mapping is kept.
					if(fileUrlMap.get(fi.url) == null)
						fileUrlMap.putIfAbsent(fi.url, saveName);
					else
						removeFile(saveName);
				}
			}
		}
	}

	private String saveFile(String url, Drawable image)
	{
		String filename = null;
		if(url == null || image == null || toDoWorks == null)
			return filename;

		filename = getFilename(cacheDir, url);
		// The drawable must be a BitmapDrawable for this cast to succeed.
		final BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
		final Bitmap bitmap = bitmapDrawable.getBitmap();

		ByteArrayOutputStream baos = null;
		try
		{
			baos = new ByteArrayOutputStream();
			if(bitmap.isRecycled())
				return null;

			// Only a url ending in jpg or JPG is encoded as JPEG; any other ending, such as jpeg
			// or png, gives PNG, both at quality 100.
			final String extent = url.substring(url.lastIndexOf('.') + 1);
			if(extent.equals("jpg") || extent.equals("JPG"))
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

			if(fileUrlMap.get(url) == null)
				cache.saveFile(filename, url, System.currentTimeMillis() + EXPIRE_DATE, baos.toByteArray());
			else
				// Another file is already cached for this url.
				return null;
		}
		catch(FileNotFoundException fnfe)
		{
			SLog.wt("saveBitmap", fnfe);
			filename = null;
		}
		catch(IOException ioe)
		{
			SLog.wt("saveBitmap", ioe);
			filename = null;
		}
		finally
		{
			if(baos != null)
				try
				{
					baos.close();
				}
				catch(IOException e)
				{
					SLog.wt("saveBitmap", e);
				}

			// The bitmap is recycled on every path after the cast, including the early returns, so
			// the queued drawable's bitmap is no longer usable once it has been handled.
			bitmap.recycle();
		}
		return filename;
	}

	/*
	 * Checking the validation of the cache for url.(returns true or false)
	 */
	public boolean checkImage(String url)
	{
		if(toDoWorks == null)
		{
			if(cacheDir == null)
			{
				SLog.d("BitmapFileCacheProcessor is not initialized yet.");
				return false;
			}
			else
				initialize(null);
		}

		if(url == null || fileUrlMap == null)
			return false;

		boolean result = true;

		final String fileName = fileUrlMap.get(url);
		if(fileName == null)
		{
			fileUrlMap.remove(url);
			result = false;
		}
		else
		{
			try
			{
				// A mapping whose file has been deleted is removed, so later lookups skip the disk
				// check.
				result = cache.checkFile(fileName);
				if(!result)
					fileUrlMap.remove(url);
			}
			catch(IOException e)
			{
				SLog.wt("cache checkFile", e);
				result = false;
			}
		}
		return result;
	}

	/*
	 * getting Drawable object according to url if it is already cached.
	 */
	public Drawable getImage(String url)
	{
		Drawable image = null;

		if(toDoWorks == null)
		{
			if(cacheDir == null)
			{
				SLog.d("BitmapFileCacheProcessor is not initialized yet.");
				return image;
			}
			else
				initialize(null);
		}

		if(url == null || fileUrlMap == null)
			return image;

		final String fileName = fileUrlMap.get(url);
		if(fileName == null)
			fileUrlMap.remove(url);
		else
		{
			byte[] raw = null;
			try
			{
				raw = cache.loadFile(fileName);
			}
			catch(IOException e)
			{
				SLog.wt("cache load", e);
			}

			// A missing file or a failed read also drops the mapping.
			if(raw == null)
				fileUrlMap.remove(url);
			else
			{
				Bitmap bm = null;
				try
				{
					// Running out of memory while decoding is caught and yields a null image.
					bm = BitmapFactory.decodeByteArray(raw, 0, raw.length);
				}
				catch(OutOfMemoryError e)
				{
					e.printStackTrace();
				}
				// Bytes that can't be decoded give no image, as a missing file does.
				if(bm != null)
					image = new BitmapDrawable(null, bm);
			}
		}
		return image;
	}

	/*
	 * From HTTP URL, this method make unique file name for string.hashCode.
	 */
	private static String getFilename(File path, String url)
	{
		// Names are the 8-digit hex of url.hashCode plus the extension. If that name exists, the
		// hash is incremented until a free name is found: a hash of 0x1f gives 0000001f.cache_img,
		// or 00000020.cache_img when that name is taken.
		int hashInt = url.hashCode();
		StringBuilder hashSb = new StringBuilder(8);
		appendAsHex(hashInt, hashSb);

		String fileName = hashSb.append(FILE_EXTENSION).toString();
		File file = new File(path, fileName);
		while(file.exists())
		{
			hashSb = new StringBuilder(8);
			hashInt++;
			appendAsHex(hashInt, hashSb);
			fileName = hashSb.append(FILE_EXTENSION).toString();
			file = new File(path, fileName);
		}
		return fileName;
	}

	private static void appendAsHex(int i, StringBuilder sb)
	{
		// Left-pads with zeros to eight characters; negative values already give eight hex digits
		// and get no padding. For example, 255 gives 000000ff and -1 gives ffffffff.
		String hexString = Integer.toHexString(i);

		switch(hexString.length())
		{
		case 1:
			sb.append("0000000");
			break;
		case 2:
			sb.append("000000");
			break;
		case 3:
			sb.append("00000");
			break;
		case 4:
			sb.append("0000");
			break;
		case 5:
			sb.append("000");
			break;
		case 6:
			sb.append("00");
			break;
		case 7:
			sb.append("0");
			break;
		}

		sb.append(hexString);
	}

	private static class FileInfo
	{
		private String url;
		private Drawable image;
		/**
		 * True marks a refresh request, which carries no url or image.
		 */
		private boolean refresh;

		FileInfo(String url, Drawable im)
		{
			this.url = url;
			this.image = im;
			this.refresh = false;
		}

		FileInfo()
		{
			this.refresh = true;
		}
	}
}

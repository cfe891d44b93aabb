/*
 * Keeps reusable bitmaps in queues keyed by a long that packs width, height and config. claim pops
 * a matching bitmap or creates a new one. offer whitens a bitmap and queues it, recycling it
 * instead once its queue holds the limit. gc drops every queue, and getCacheSize sums the byte
 * counts of all queued bitmaps.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Pool of reusable bitmaps grouped by width, height and config, each group capped at the given
 * count.
 */
public class WorkerCache implements BitmapBin.BitmapBinImpl
{
	private ConcurrentHashMap<Long, ConcurrentLinkedQueue<Bitmap>> _cacheMap;

	private int _queueLimit;

	public WorkerCache(int nbBitmaps)
	{
		_queueLimit = nbBitmaps;
		_cacheMap = new ConcurrentHashMap<Long, ConcurrentLinkedQueue<Bitmap>>();
	}

	@NonNull
	@Override
	public synchronized Bitmap claim(int width, int height, @NonNull Bitmap.Config config)
	{
		Bitmap b = null;

		// One key per width, height and config (fewer than 8 configs, sides under 65536).
		long key = (width * 65536L + height) * 8 + config.ordinal();
		ConcurrentLinkedQueue<Bitmap> queue = _cacheMap.get(key);
		if (queue != null && !queue.isEmpty())
		{
			b = queue.poll();
		}
		else
		{
			try
			{
				b = Bitmap.createBitmap(width, height, config);
			}
			catch (OutOfMemoryError outOfMemoryError)
			{
				// On out-of-memory, the pool is emptied and a collection requested before one
				// retry; a second failure propagates to the caller.
				gc();
				b = Bitmap.createBitmap(width, height, config);
			}
			catch (IllegalArgumentException e)
			{
				// Invalid sizes, such as a zero width, are logged and null is returned.
				e.printStackTrace();
			}
		}

		return b;
	}

	@Override
	public synchronized void offer(@NonNull Bitmap b)
	{
		if (b != null && !b.isRecycled())
		{
			// Uses the same key formula as claim. For example, a 100x50 bitmap gives
			// (100*65536+50)*8 plus the config ordinal.
			long key = (b.getWidth() * 65536L + b.getHeight()) * 8 + b.getConfig().ordinal();
			ConcurrentLinkedQueue<Bitmap> queue = _cacheMap.get(key);
			// The first bitmap of a given size always gets a new queue, whatever the limit.
			if (queue == null)
			{
				queue = new ConcurrentLinkedQueue<Bitmap>();
				// Pooled bitmaps are cleared to white so that a reused one starts blank.
				b.eraseColor(Color.WHITE);
				queue.add(b);
				_cacheMap.put(key, queue);
			}
			else if (queue.size() < _queueLimit)
			{
				b.eraseColor(Color.WHITE);
				// The contains check keeps one bitmap from being queued twice and then handed to
				// two callers.
				if (!queue.contains(b))
					queue.add(b);
			}
			else
			{
				// When the queue is full the bitmap is recycled, so callers must not use a bitmap
				// after offering it.
				b.recycle();
			}
		}
	}

	@Override
	public synchronized void gc()
	{
		// Queued bitmaps are dropped without recycle and left to the garbage collector.
		_cacheMap.clear();
		System.gc();
	}

	public long getCacheSize()
	{
		long cacheSize = 0;
		for (long key : _cacheMap.keySet())
		{
			for (Bitmap bitmap : _cacheMap.get(key))
				cacheSize += bitmap.getByteCount();
		}

		return cacheSize;
	}
}

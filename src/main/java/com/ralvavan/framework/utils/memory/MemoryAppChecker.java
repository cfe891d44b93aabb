/*
 * Polls heap use on the main looper and tells registered listeners when the share of the maximum
 * heap not yet reserved by the runtime falls to a threshold. The constructor runs the first check
 * at once, and each check posts the next one after CHECK_MEMORY_FREQ_SECONDS. Polling goes on
 * until close removes the pending runnable. Listeners sit in a copy-on-write list, so they can be
 * added or removed while a notification loop runs.
 */
package com.ralvavan.framework.utils.memory;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryAppChecker
{
	public interface OnLowMemoryListener
	{
		void onLowMemory(float percentageAvailable, long memoryUsed, long totalMemory);
	}
	
	// Check low memory every 3 sec
	public static float CHECK_MEMORY_FREQ_SECONDS = 3.f;
	
	// On low memory if less than 20% remaining
	public static float LOW_MEMORY_THRESHOLD_PERCENT = 20.f;
	
	private boolean _isClosed = false;
	
	private CopyOnWriteArrayList<OnLowMemoryListener> _listeners;
	
	private Handler _memoryHandler;
	
	private Runnable _checkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			checkAppMemory();
		}
	};
	
	public MemoryAppChecker()
	{
		_listeners = new CopyOnWriteArrayList<MemoryAppChecker.OnLowMemoryListener>();
		_memoryHandler = new Handler(Looper.getMainLooper());
		
		checkAppMemory();
	}

	private void checkAppMemory()
	{
		try
		{
			long maxMemory = Runtime.getRuntime().maxMemory();
			long totalMemory = Runtime.getRuntime().totalMemory();
			
			// This uses heap the runtime has reserved, not bytes in use. With maxMemory 256 MB and
			// totalMemory 208 MB, the result is (1 - 0.8125) * 100 = 18.75, which is at or below
			// 20, so listeners are called.
			float phoneMemoryAvailable = (1-((float) totalMemory / (float) maxMemory)) * 100;
			
			if (phoneMemoryAvailable <= LOW_MEMORY_THRESHOLD_PERCENT)
			{
				// The reserved heap is passed as the listener's memoryUsed and the maximum heap as
				// its totalMemory.
				performLowMemory(phoneMemoryAvailable, totalMemory, maxMemory);
			}
			
			// The next check is posted only after this one succeeds. An exception thrown earlier
			// skips this post and ends polling. The delay is truncated to whole milliseconds, so
			// 3.0 seconds becomes 3000.
			_memoryHandler.postDelayed(_checkRunnable, (int)(CHECK_MEMORY_FREQ_SECONDS * 1000.f));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void performLowMemory(float percentageAvailable, long memoryUsed, long totalMemory)
	{
		for (OnLowMemoryListener onLowMemoryListener : _listeners)
		{
			onLowMemoryListener.onLowMemory(percentageAvailable, memoryUsed, totalMemory);
		}
	}
	
	public void addLowMemoryListener(OnLowMemoryListener listener)
	{
		if (listener != null)
		{
			_listeners.add(listener);
		}
	}
	
	public void removeLowMemoryListener(OnLowMemoryListener listener)
	{
		if (listener != null)
		{
			_listeners.remove(listener);
		}
	}
	
	public void close()
	{
		_listeners.clear();
		
		_isClosed = true;
		
		// Listeners are cleared first, so a check that is already queued or running notifies
		// nobody.
		_memoryHandler.removeCallbacks(_checkRunnable);
	}
}

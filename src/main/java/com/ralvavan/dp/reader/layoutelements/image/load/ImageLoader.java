/*
 * Loads a bitmap from a file path in two passes. The first pass decodes only the dimensions to
 * pick a sample size for the requested size. The second decodes the pixels into a bitmap claimed
 * from the shared ImageWorker cache. cancel sets an atomic flag, asks BitmapFactory to abort, and
 * closes the open streams; load checks the flag between steps. If cancellation arrives after
 * decoding, load hands the bitmap back to the cache and returns null.
 */
package com.ralvavan.dp.reader.layoutelements.image.load;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;

public class ImageLoader implements ImageWorker.BitmapLoader
{

	private final AtomicBoolean _canceled = new AtomicBoolean();
	private BitmapFactory.Options _options = new BitmapFactory.Options();

	/**
	 * These are fields rather than locals so that cancel can close them while a decode is running.
	 */
	private InputStream stream = null;
	private BufferedInputStream bufferedInputStream = null;
	private BufferedInputStream decodeInputStream = null;

	@Override
	public Bitmap load(@NonNull ImageRequest param)
	{
		if (isCancelled())
			return null;

		File file = new File(param.getPath());
		Bitmap b = null;
		if (!isCancelled())
		{
			try
			{
				stream = InputStreamFactory.getInstance().createInputStream(file);
				decodeInputStream = new BufferedInputStream(stream);

				// The bounds-only pass fills outWidth and outHeight without allocating pixels.
				_options.inJustDecodeBounds = true;
				_options.inBitmap = null;
				_options.inMutable = true;
				BitmapFactory.decodeStream(decodeInputStream, null, _options);

				_options.inSampleSize = 1;
				if (param.getReqSize() != null && !isCancelled())
					_options.inSampleSize = BitmapUtils.calculateInSampleSize(_options, param.getReqSize().x, param.getReqSize().y);

				if (!isCancelled())
				{
					// Reuses a pooled ARGB_8888 bitmap with the file's full dimensions as the
					// decode target.
					_options.inBitmap = ImageWorker.getCache().claim(_options.outWidth, _options.outHeight, Bitmap.Config.ARGB_8888);
					_options.inJustDecodeBounds = false;

					if (!isCancelled())
					{
						// The first stream was consumed by the bounds pass, so the file is opened
						// again for the pixel pass.
						bufferedInputStream = new BufferedInputStream(InputStreamFactory.getInstance().createInputStream(file));
						b = BitmapFactory.decodeStream(bufferedInputStream, null, _options);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				IOUtils.closeQuietly(stream);
				IOUtils.closeQuietly(decodeInputStream);
				IOUtils.closeQuietly(bufferedInputStream);
			}
		}

		// A bitmap decoded after cancel goes back to the pool instead of being returned.
		if (isCancelled() && b != null)
		{
			ImageWorker.getCache().offer(b);
			return null;
		}

		return b;
	}

	@Override
	public void cancel()
	{
		_canceled.set(true);
		if (_options != null)
			_options.requestCancelDecode();

		IOUtils.closeQuietly(stream);
		IOUtils.closeQuietly(decodeInputStream);
		IOUtils.closeQuietly(bufferedInputStream);
	}

	@Override
	public boolean isCancelled()
	{
		return _canceled.get();
	}
}

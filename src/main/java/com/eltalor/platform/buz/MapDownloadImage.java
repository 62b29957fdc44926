/*
 * Fetches one image over HTTP and decodes it into a Bitmap, using a new DefaultHttpClient on each
 * call. It returns null for a non-200 status, a protocol or I/O error, or a body that
 * BitmapFactory cannot decode.
 */
package com.eltalor.platform.buz;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MapDownloadImage
{
	private static final String TAG = "DownloadImage";

	public static Bitmap download(String url)
	{
		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(url);

		try
		{
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK)
			{
				Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return bitmap;
			}

			final HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				InputStream inputStream = null;
				try
				{
					inputStream = entity.getContent();
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally
				{
					// Closing the stream and consuming the entity in this inner finally releases
					// the connection even when decoding throws.
					if (inputStream != null)
					{
						inputStream.close();
					}
					entity.consumeContent();
				}
			}
		} catch (ClientProtocolException e)
		{
			// Aborting the request drops the half-read connection before the client is shut down
			// below.
			getRequest.abort();
			Log.e(TAG, "Incorrect URL: " + url);
		} catch (IOException e)
		{
			getRequest.abort();
			Log.e(TAG, "I/O error while retrieving bitmap from " + url, e);
		} finally
		{
			// Shutting down the connection manager frees every connection this one-off client
			// opened.
			if (client != null)
			{
				client.getConnectionManager().shutdown();
			}
		}
		return bitmap;
	}
}

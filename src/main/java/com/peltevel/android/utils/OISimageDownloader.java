/*
 * Fetches the image at a URL on a background thread and decodes it to a Bitmap; onPostExecute then
 * sets it on the ImageView on the UI thread. A failed download leaves the view unchanged.
 */
package com.peltevel.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image off the UI thread and sets it on the given view.
 */
public class OISimageDownloader extends AsyncTask<String, Void, Bitmap> {
	private ImageView imageView;

	public OISimageDownloader(ImageView imageView) {
		this.imageView = imageView;
	}

	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL passed to execute is used, after OIShttp.setPlaceholder has
			// processed it.
			InputStream in = new URL(OIShttp.setPlaceholder(urls[0])).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			OISlog.w("OISimageDownloader " + urls[0] + " failed");
			// A null result means failure; onPostExecute skips it.
			return null;
		}
	}

	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}

/*
 * In-memory LRU cache of bitmaps by string key, exposed through the XCache calls. Sizes are
 * counted in kilobytes, so maxSize is a kilobyte budget.
 */
package com.renvavo.zhima.test.xrequest.base;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.renvavo.zhima.test.util.BitmapUtils;

public class MemImageCache extends LruCache<String, Bitmap> implements XCache<Bitmap> {

	public MemImageCache(int maxSize) {
        super(maxSize);
    }
    
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		// Bitmaps under 1024 bytes weigh 0.
		return BitmapUtils.getBitmapBytes(bitmap) / 1024;
	}


	@Override
	public void cache(String key, Bitmap object) {
		this.put(key, object);
	}

	@Override
	public Bitmap recache(String key) {
		return this.get(key);
	}

}

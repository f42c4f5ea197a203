/*
 * Writes Bitmaps to files as JPEG and decodes files or resources into RGB_565 bitmaps. Each save
 * first creates imageDir with a single-level mkdir, whatever directory the target path lies in.
 * The limited saves set the shared static maxSizeKb, then run compressScaled: encode at quality
 * 95, decode the bounds, decode again downsampled by the longer side, then let compressToMaxSize
 * lower the quality until the bytes fit. saveLowQuality and saveHighQuality skip that path and
 * encode once at a fixed quality.
 */
package cn.landabex.houlai.common.utils.file;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.landabex.houlai.config.AppConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {
	public static final int DEFAULT_SIZE_KB = 200; 
	public static String imageDir = AppConfig.IMAGE_DIR;
	/**
	 * compressToMaxSize reads this shared limit, and each call to saveImageWithLimit or
	 * saveImageScaled overwrites it first, so it holds the last limit set.
	 */
	public static int maxSizeKb = DEFAULT_SIZE_KB;
	
	public static void saveImage(Bitmap origin, String imagePath) throws IOException {
		// Uses the 200 KB default and the bounds from compressDefault.
		saveImageWithLimit(origin, imagePath, DEFAULT_SIZE_KB);
	}
	
	public static void saveImageWithLimit(Bitmap origin, String imagePath, int limitKb) throws IOException {
		maxSizeKb = limitKb;
		File dirFile = new File(imageDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		File myCaptureFile = new File(imagePath);
		// The target file is opened and truncated before compression starts, and the finally block
		// closes it even when compressing or writing throws.
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			byte[] data = compressDefault(origin);
			bos.write(data);
			bos.flush();
		} finally {
			bos.close();
		}
	}
	
	public static void saveImageScaled(Bitmap origin, String imagePath, int limitKb, float maxHeight, float maxWidth) throws IOException {
		maxSizeKb = limitKb;
		File dirFile = new File(imageDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		File myCaptureFile = new File(imagePath);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			byte[] data = compressScaled(origin, maxHeight, maxWidth);
			bos.write(data);
			bos.flush();
		} finally {
			bos.close();
		}
	}
	
	public static void saveLowQuality(Bitmap origin, String path) throws IOException {
		File dirFile = new File(imageDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		File myCaptureFile = new File(path);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Fixed quality 10 out of 100, with no size limit and no downsampling.
			origin.compress(Bitmap.CompressFormat.JPEG, 10, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}
	
	public static void saveHighQuality(Bitmap origin, String path) throws IOException {
		File dirFile = new File(imageDir);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}

		File myCaptureFile = new File(path);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try {
			// Fixed quality 95, with no size limit and no downsampling.
			origin.compress(Bitmap.CompressFormat.JPEG, 95, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}
	
	public static Bitmap loadBitmap(String path) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();  
        // RGB_565 stores 2 bytes per pixel and keeps no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;    
        // The purgeable and input-shareable flags are deprecated and ignored on newer Android
        // releases.
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        return BitmapFactory.decodeFile(path, opt);   
	}
	
	public static Bitmap loadResourceBitmap(Resources res, int resId) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();  
        opt.inPreferredConfig = Bitmap.Config.RGB_565;    
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        return BitmapFactory.decodeResource(res, resId, opt);   
	}
	
	@SuppressWarnings("deprecation")
	private static byte[] compressScaled(Bitmap origin, float maxHeight, float maxWidth) {
		// first compression
		ByteArrayOutputStream baosOld = new ByteArrayOutputStream();
		// Re-encoding at quality 95 gives JPEG bytes that both decode passes below read.
		origin.compress(Bitmap.CompressFormat.JPEG, 95, baosOld);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baosOld.toByteArray());
		
		// second compression
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
		// no pixels.
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int sampleSize = 1;
		int originWidth = newOpts.outWidth;
		int originHeight = newOpts.outHeight;
		// Only the longer side is checked against its own bound, so a square image is never
		// downsampled. Example: a 2000x1000 image with maxWidth 540 gives (int)(2000/540) = 3.
		if (originWidth > originHeight && originWidth > maxWidth) {
			sampleSize = (int) (newOpts.outWidth / maxWidth);
		} else if ((originWidth < originHeight) && (originHeight > maxHeight)) {
			sampleSize = (int) (newOpts.outHeight / maxHeight);
		}
		// The decoder rounds inSampleSize down to a power of two, so the 3 from the example
		// decodes at half size.
		newOpts.inSampleSize = (sampleSize > 0) ? sampleSize : 1;
		// A fresh stream is needed because the bounds pass consumed the first one.
		isBm = new ByteArrayInputStream(baosOld.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		
		// third compression
		return compressToMaxSize(bitmap);
	}
	
	private static byte[] compressDefault(Bitmap origin) {
		// The argument order is height then width, so the bounds are 960 high and 540 wide.
		return compressScaled(origin, 960f, 540f);
	}
	
	private static byte[] compressToMaxSize(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    // Integer division, so 200.9 KB counts as 200 and passes a 200 limit. Example: a 350 KB
	    // first encode makes the loop re-encode at 100, 90, and so on down to 20, then stop, even
	    // if the result is still over the limit.
	    while (baos.toByteArray().length / 1024 > maxSizeKb) {
	    	baos.reset();
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	        quality -= 10;
	        if (quality <= 10) {
	        	break;
	        }
	    }
		return baos.toByteArray();
	}
	
}

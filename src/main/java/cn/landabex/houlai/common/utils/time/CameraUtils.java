/*
 * Wraps the legacy android.hardware.Camera API together with small Bitmap file helpers: opening
 * the default camera, checking whether it can be opened, decoding and saving JPEG files, and
 * resizing a bitmap. The decode, save and check helpers swallow exceptions and report failure only
 * as a null or false return.
 */
package cn.landabex.houlai.common.utils.time;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class CameraUtils {
	public static final int CODE_FIRST = 100;
	public static final int CODE_SECOND = 101;
	public static final int CODE_THIRD = 102;
	public static final int CODE_FOURTH = 103;
	
    public static Camera openCamera() {
        // Camera.open returns the first back-facing camera, gives null when the device has none,
        // and throws a RuntimeException when opening fails.
        return Camera.open();
    }
    
    public static Bitmap decodeBitmapFile(String photoPath) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Performs a full pixel decode, and an unreadable file or any exception yields null.
            options.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(photoPath, options);
        } catch (Exception e) { ; }
        return bmp;
    }
    
	public static boolean saveJpeg(Bitmap bmp, String pathName) {
        boolean result = false;
        try {
            // A null bitmap writes nothing and returns false. True means the stream was written
            // and closed without an exception, whatever compress itself returned.
            if (null != bmp) {
                OutputStream stream = new FileOutputStream(pathName);
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100,  stream);
                } finally {
                    stream.close();
                }
                result = true;
            }
        } catch (Exception e) { ; }
        
        return result;
    }
	
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight(); 
        int width = origin.getWidth(); 
        // The x and y factors are independent, so the aspect ratio is not kept. Example: resizing
        // 400x200 to 100x100 scales x by 0.25 and y by 0.5.
        float scaleWidth = ((float) newWidth) / width; 
        float scaleHeight = ((float) newHeight) / height; 
        Matrix matrix = new Matrix(); 
        matrix.postScale(scaleWidth, scaleHeight);
        // The true argument turns on bilinear filtering during the scale.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
    
    /**
     * Retries every 500 ms while open returns null, stopping after 6 retries. It returns true only
     * when a camera was obtained, and false when none was or opening throws.
     */
    public static boolean checkCameraAvailable() {
        try {
            Camera camera = openCamera();
            int retries = 0;
            while (camera == null) {
                try {
                    // An interrupt is printed, and the loop carries on without counting a retry.
                    Thread.currentThread().sleep(500);
                    camera = openCamera();
                    retries++;
                    if (retries > 5) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            if (camera != null) {
                // Releases the probe camera so that later openCamera calls can get it.
                camera.release();
            }
            
            return camera != null;
        } catch (Exception e) {
            // Catches the RuntimeException Camera.open throws when the camera is busy or disabled.
            return false;
        }
        
    }
    
}

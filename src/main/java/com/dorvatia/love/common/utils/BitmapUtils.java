/*
 * Decodes image files into downsampled bitmaps, scales and rotates bitmaps, reads EXIF rotation
 * and reports image dimensions. Each decoding method works in two passes: a bounds-only decode
 * fills outWidth/outHeight, a sample-size helper turns those into inSampleSize, and then the real
 * decode runs. getImageSize uses readExifRotation and rotateBitmap to report dimensions as they
 * look after rotation. Memory failures are caught and show up as null results rather than thrown
 * errors.
 */
package com.dorvatia.love.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {
	
	/**
	 * Each axis is stretched on its own, so aspect ratio is not kept: scaling 200x100 to 100x100
	 * gives scales 0.5 and 1.0. The result is null for a null or recycled input, or when both
	 * allocation attempts fail.
	 */
	public static Bitmap scaleBitmap(Bitmap bmp, int newWidth, int newHeight) {
		if (bmp == null)
			return null;

		int oldWidth = bmp.getWidth();
		int oldHeight = bmp.getHeight();
		Matrix matrix = new Matrix();

		float scaleWidth = ((float) newWidth) / oldWidth;
		float scaleHeight = ((float) newHeight) / oldHeight;
		matrix.postScale(scaleWidth, scaleHeight);
		return cropScaleBitmap(bmp, 0, 0, oldWidth, oldHeight, matrix);
	}

	/**
	 * After a first OutOfMemoryError, System.gc is called and createBitmap is tried once more. A
	 * second OutOfMemoryError or any other exception yields null.
	 */
	private static Bitmap cropScaleBitmap(Bitmap bitmap, int startX, int startY,
			int cropWidth, int cropHeigth, Matrix matrix) {
		if (bitmap == null || bitmap.isRecycled())
			return null;

		Bitmap newBitmap = null;
		try {
			newBitmap = Bitmap.createBitmap(bitmap, startX, startY, cropWidth,
					cropHeigth, matrix, true);
		} catch (OutOfMemoryError e) {
			System.gc();
			try {
				newBitmap = Bitmap.createBitmap(bitmap, startX, startY,
						cropWidth, cropHeigth, matrix, true);
			} catch (OutOfMemoryError e2) {
			}
		} catch (Exception e) {
		}
		return newBitmap;
	}
	
	/**
	 * Sample a picture into a bitmap depending on the parameters
	 * 
	 * @return decoded bitmap
	 */
	public static Bitmap decodeSampledFile(File fd, int targetWidth,
			int targetHeight) {
		if (fd == null || !fd.exists()) {
			return null;
		}
		String path = fd.getPath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// If either target is zero or negative, the bounds pass is skipped and inSampleSize keeps
		// its default, so the file is decoded at full size.
		if (targetWidth > 0 && targetHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = calculateInSampleSize(opts, targetWidth,
					targetHeight);
			opts.inJustDecodeBounds = false;
		}

		Bitmap decodedBitmap = null;
		try {
			decodedBitmap = BitmapFactory.decodeFile(path, opts);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}

		return decodedBitmap;
	}

	/**
	 * The ratios are integer quotients stored as floats, and the larger one is rounded to pick a
	 * power of two. For a 4000x3000 image and a 1000x1000 target, the ratios are 4 and 3, so
	 * inSampleSize is 2^(4-1) = 8. The result is 1 when neither dimension is larger than its
	 * target.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;

		if (width > reqWidth || height > reqHeight) {
			final float widthRatio = width / reqWidth;
			final float heightRatio = height / reqHeight;
			final float ratioMax = widthRatio > heightRatio ? widthRatio
					: heightRatio;
			inSampleSize = (int) Math.pow(2, Math.round(ratioMax) - 1);
		}
		return inSampleSize;
	}
	
	public static int[] getImageSize(final String path){

		// The array stays {0, 0} if an exception happens before it is filled, for example when the
		// sampled decode returns null.
		final int[] imgSize = new int[2];
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path,opts);
			int imgWidth = opts.outWidth;
			int imgHeight = opts.outHeight;

			int degree = readExifRotation(path);

			if( degree == 0 )
			{
				imgSize[0] = imgWidth;
				imgSize[1] = imgHeight;
			}
			else
			{
				// For a rotated image, the file is decoded, sampled toward 480x800 (800x480 for
				// quarter turns), and then rotated, so the size returned is the upright one. A
				// 4000x3000 file at 90 degrees gets sample 4000/800 = 5.
				float targetWidth = 480, targetHeight = 800;
				int sample = 1;
				if (degree == 90 || degree == 270) {
					targetWidth = 800;
					targetHeight = 480;
				}
				if (imgWidth > imgHeight && imgWidth > targetWidth)
					sample = (int) (imgWidth / targetWidth);
				else if (imgWidth < imgHeight && imgHeight > targetHeight)
					sample = (int) (imgHeight / targetHeight);
				if (sample <= 0)
					sample = 1;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bm = BitmapFactory.decodeFile(path, options); //按采样大小读取图片
				bm = rotateBitmap(bm, degree);
				imgSize[0] = bm.getWidth();
				imgSize[1] = bm.getHeight();
			}

		}  catch (Exception e) {
			e.printStackTrace();
		}
		return imgSize;
	}

	/**
	 * Only the three pure rotation orientations map to degrees. Any other tag value, a missing tag
	 * or an IOException gives 0.
	 */
	public static int readExifRotation(final String path){
		int degree = 0;
		try {
			ExifInterface exifReader = new ExifInterface(path);
			int orientation = exifReader.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	/**
	 * On success the source is recycled and must not be used again. If allocation fails, the
	 * source is returned unrotated. The identity check keeps the source alive when createBitmap
	 * returns the same object.
	 */
	public static Bitmap rotateBitmap(Bitmap source,int degree )
	{
		Bitmap bitmap = null;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		try
		{
			bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),source.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError ex)
		{
		}

		if(bitmap == null)
			bitmap = source;
		if( source != bitmap)
			source.recycle();

		return bitmap;
	}

	public static Bitmap decodeSampledPath(String imagePath, int reqWidth, int reqHeight)
	{
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);


		// Calculate inSampleSize
		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		Bitmap srcBitmap = null;
		try
		{
			srcBitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}

		return srcBitmap;
	}

	/**
	 * The local width holds outHeight and height holds outWidth, and each is compared with its
	 * matching target. The half-sizes are divided by doubling values until either one reaches its
	 * target. After that, inSampleSize keeps doubling while the pixel estimate is above twice the
	 * target area. For 4000x3000 and a 1000x1000 target, the first loop stops at 2. totalpixels is
	 * then 6000000 against a cap of 2000000, and two more doublings give 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int target_width, int target_height)
	{
		int width = options.outHeight;
		int height = options.outWidth;
		int inSampleSize = 1;
		if (width > target_height || height > target_width)
		{
			int hallfHeight = width / 2;
			int hallfWidth = height / 2;

			while (hallfHeight / inSampleSize > target_height && hallfWidth / inSampleSize > target_width)
			{
				inSampleSize *= 2;
			}


			long totalpixels = width * height / inSampleSize;


			final long totalReqPixelsCap = target_width * target_height * 2;

			while (totalpixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				totalpixels /= 2;
			}
		}
		return inSampleSize;
	}
}

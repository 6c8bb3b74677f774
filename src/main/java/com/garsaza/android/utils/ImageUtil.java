/*
 * Static bitmap helpers that decode from bytes or files, cut center-cropped thumbnails, resize to
 * bounds, rotate by EXIF angle, write bitmaps to files and delete image files. Most methods catch
 * exceptions and OutOfMemoryError and return null or the input instead of throwing.
 * saveFileWithBitmap writes on a new thread and hands its outcome to sendImageSaveResult. That
 * method posts the ICompressListener callback through the caller's Handler, so listeners run on
 * the handler's thread, not the writer thread.
 */
package com.garsaza.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.garsaza.android.SerendipityApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil
{
	private static final String TAG = "ImageUtil";

	/**
	 * Returns a bitmap of exactly thumbnailWidth x thumbnailHeight by center-cropping the image,
	 * unless the source is strictly smaller on both axes. In that case the source is returned at
	 * its own size. It returns null on any failure, including null data or running out of memory.
	 */
	public static Bitmap decodeBytes(byte[] data, int thumbnailWidth, int thumbnailHeight)
	{
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);

			Options options = new Options();
			// 이미지 크기를 알고자 하므로 inJustDecodeBounds를 true로 설정,
			// 실제 이미지를 생성하는 것이 아니므로 메모리를 할당하지 않음.
			options.inJustDecodeBounds = true;

			// 이미지 크기(비트맵 픽셀 단위)를 얻기 위해 실제 이미지 생성안함.
			BitmapFactory.decodeStream(bais, null, options);

			bais.close();

			Bitmap bitmap = null;

			// 원래 이미지 사이즈가 요청한 사이즈보다 크지 않을 때;
			if (thumbnailWidth > options.outWidth && thumbnailHeight > options.outHeight)
			{
				// 원래 사이즈로 생성;
				bitmap = decodeUnchanged(data);
				return bitmap;
			}

			// 이미지 크기를 알고 있으므로, 원하는 크기의 비트맵 생성을 위해, 비율을 계산한다;
			int scaleWidth = options.outWidth;
			int scaleHeight = options.outHeight;

			float widthTmp = (float) scaleWidth / thumbnailWidth;
			float heightTmp = (float) scaleHeight / thumbnailHeight;
			float tmpFloat;

			// 비율 중 작은 값을 선택;
			tmpFloat = widthTmp < heightTmp ? widthTmp : heightTmp;

			int n = 1;
			// 계산된 작은 비율보다 같거나 조금 작은 2^n값 찾기;
			while (n < tmpFloat)
				n *= 2;
			// Doubling stops at the first power of two not below the ratio, and halving then gives
			// the largest power below it. For a 1000x800 source and a 100x100 thumbnail, the
			// ratios are 10 and 8, n reaches 8 and is halved to 4, and the image decodes at
			// 250x200.
			n = n / 2;

			// 이미지 생성을 위해 메모리 할당;
			bais = new ByteArrayInputStream(data);
			options = new Options();

			// 메모리 할당을 위해 1/n 크기로 버퍼를 만듦;
			options.inSampleSize = n;
			bitmap = BitmapFactory.decodeStream(bais, null, options);
			// 생성 실패;
			if (bitmap == null) { return null; }

			bais.close();
			// bitmap을 요청한 크기(정확한 비율)에 맞게 크기 변경;
			// 크기 계산;
			if (widthTmp < heightTmp)
			{
				scaleWidth = thumbnailWidth;
				// options now holds the subsampled size. In the example the else branch runs,
				// giving a height of 100 and a width of 100*250/200 = 125.
				scaleHeight = thumbnailWidth * options.outHeight / options.outWidth;
				// 1 pixel 이하가 되면 안 됨;
				if (scaleHeight < 1)
					scaleHeight = 1;
			}
			else
			{
				scaleHeight = thumbnailHeight;
				scaleWidth = thumbnailHeight * options.outWidth / options.outHeight;
				// 1 pixel 이하가 되면 안 됨;
				if (scaleWidth < 1)
					scaleWidth = 1;
			}

			Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
			if(resizeBitmap == null) { return null; }

			// 원본 bitmap 메모리 해제;
			bitmap.recycle();
			// 요청한 크기의 bitmap 생성;
			Bitmap scaleBitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(scaleBitmap);
			// 고르게 scale down된 bitmap을 중심부분을 추출하여 요청한 크기 bitmap 획득;
			Rect src, dst;
			if (widthTmp < heightTmp)
			{
				// Vertical center crop when the width was fitted exactly and the height overflows.
				int top = (scaleHeight - thumbnailHeight) / 2;
				src = new Rect(0, top, thumbnailWidth, top + thumbnailHeight);
			}
			else
			{
				// Horizontal center crop. In the example left = (125-100)/2 = 12, so the source
				// rect spans 12..112 by 0..100.
				int left = (scaleWidth - thumbnailWidth) / 2;
				src = new Rect(left, 0, left + thumbnailWidth, thumbnailHeight);
			}
			dst = new Rect(0, 0, thumbnailWidth, thumbnailHeight);
			canvas.drawBitmap(resizeBitmap, src, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// 원본 bitmap 해제;
			resizeBitmap.recycle();
			return scaleBitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError e)
		{
			DebugLogger.e(TAG,"OutOfMemoryError");
		}
		return null;
	}

	/**
	 * Decodes at full size and returns null if the bytes cannot be decoded or an exception occurs.
	 */
	public static Bitmap decodeUnchanged(byte[] data)
	{
		Bitmap bitmap = null;
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// 이미지 생성;
			bitmap = BitmapFactory.decodeStream(bais);
			bais.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Returns null for a missing file, any exception or OutOfMemoryError. The stream is closed in
	 * every case.
	 */
	public static Bitmap decode(String filePath)
	{
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		
		try
		{
			fileInputStream = new FileInputStream(filePath);
			
			bitmap = BitmapFactory.decodeStream(fileInputStream);
			
		}
		catch(FileNotFoundException e)
		{
			DebugLogger.e(TAG,"FileNotFoundException");
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		catch(OutOfMemoryError e)
		{
			DebugLogger.e(TAG,"OutOfMemoryError");
			return null;
		}
		finally
		{
			if(fileInputStream!=null)
			{
				try
				{
					fileInputStream.close();
				}
				catch(IOException e1)
				{
					DebugLogger.e(TAG,"IOException - " +filePath);
				}
			}
		}
		
		return bitmap;
	}

	/**
	 * 인자로 사용되는 bitmap을 file로 저장한다.
	 * 
	 * @param filePath
	 * @param bitmap
	 * @param format
	 * @param quality
	 */
	public static boolean compress(String filePath, Bitmap bitmap, Bitmap.CompressFormat format, int quality)
	{
		boolean result = false;
		FileOutputStream fos = null;
		
		try
		{
			fos = new FileOutputStream(filePath);

			result = bitmap.compress(format, quality, fos);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e)
				{
					DebugLogger.e(TAG,"IOException - " +filePath);
				}
			}
		}
		
		return result;
	}

	/**
	 * Without external storage, it reports ERROR_NOT_EXTERNAL_MEMORY through the handler and never
	 * starts a thread.
	 */
	public static void saveFileWithBitmap(final Bitmap.CompressFormat compressFormat, final Bitmap bitmap, final String fileName, final ICompressListener listener, final Handler mHandler)
	{
		DebugLogger.i(TAG, "saveFileWithBitmap fileName : " + fileName);

		if (ApplicationManageUtil.externalMemoryAvailable())
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// fileName may contain subdirectories, which is why the parent directory is
					// created before writing.
					File file = new File(SerendipityApplication.DIR_IMAGES, fileName);
					File parentDir = file.getParentFile();
					if (!parentDir.exists())
					{
						parentDir.mkdirs();
					}

					try
					{
						FileOutputStream fos = new FileOutputStream(file);
						// Always writes at quality 100. On success the absolute path is reported;
						// on failure an empty path and ERROR_WHILE_SAVING are reported.
						boolean compressionSuccess = bitmap.compress(compressFormat, 100,fos);
						fos.close();
						if (compressionSuccess)
						{
							sendImageSaveResult(true, ICompressListener.ResultCode.SUCCESS, listener, file.getAbsolutePath(),mHandler);
						}
						else
						{
							sendImageSaveResult(false, ICompressListener.ResultCode.ERROR_WHILE_SAVING, listener, "", mHandler);
						}
					}
					catch (Exception e)
					{
						DebugLogger.e(TAG, "saveFileWithBitmap Exception : " + e.getMessage());
						sendImageSaveResult(false, ICompressListener.ResultCode.ERROR_WHILE_SAVING, listener, "", mHandler);
					}
				}
			}).start();
		}
		else
		{
			DebugLogger.e(TAG, "saveFileWithBitmap externalMemoryAvailable false");
			sendImageSaveResult(false, ICompressListener.ResultCode.ERROR_NOT_EXTERNAL_MEMORY, listener, "", mHandler);
		}

	}
	
	public interface ICompressListener
	{
		public enum ResultCode
		{
			SUCCESS,
			ERROR_NOT_EXTERNAL_MEMORY,
			ERROR_WHILE_SAVING
		}

		void onSaveSuccess(String imagePath);
		void onSaveFailed(ResultCode resultCode);
	}

	/**
	 * Does nothing for a null listener. Otherwise it posts to mHandler, so the callback runs on
	 * the handler's thread.
	 */
	private static void sendImageSaveResult(final boolean isSuccess, final ICompressListener.ResultCode resultCode, final ICompressListener listener, final String savedFilePath, Handler mHandler)
	{
		if (listener != null)
		{
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					if (isSuccess)
					{
						listener.onSaveSuccess(savedFilePath);
					}
					else
					{
						listener.onSaveFailed(resultCode);
					}
				}
			});
		}
	}

	/**
	 * 해당 파일 사이즈 변경해서 비트맵으로 리턴
	 * 
	 * @param filePath
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(String filePath, int maxWidth, int maxHeight)
	{
		Bitmap bitmap = null;

		try
		{
			DebugLogger.i(TAG, "resizeBitmap filePath : " + filePath);
			if (!TextUtils.isEmpty(filePath))
			{
				bitmap = BitmapFactory.decodeFile(filePath);
				bitmap = resizeBitmap(bitmap, maxWidth, maxHeight);
			}
		}
		catch (Exception e)
		{
			DebugLogger.i(TAG, "resizeBitmap exception : " + e.getMessage());
		}
		catch (OutOfMemoryError e)
		{
			DebugLogger.i(TAG, "resizeBitmap OutOfMemoryError");
		}

		return bitmap;
	}

	/**
	 * bitmap 리사이즈 하는 기능
	 * 
	 * @param sourceBitmap
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap sourceBitmap, int maxWidth, int maxHeight)
	{
		DebugLogger.i(TAG, "resizeBitmap maxWidth : " + maxWidth + ", maxHeight : " + maxHeight);
		Bitmap selectedBitmap = sourceBitmap;
		float scaleWidth = 1.0f;
		float scaleHeight = 1.0f;

		if (sourceBitmap == null)
		{
			DebugLogger.i(TAG, "resizeBitmap bitmap == null");
			selectedBitmap = null;
		}
		else
		{
			try
			{
				int sourceWidth = sourceBitmap.getWidth();
				int sourceHeight = sourceBitmap.getHeight();

				if (sourceWidth > maxWidth || sourceHeight > maxHeight)
				{
					scaleWidth = (float) maxWidth / (float) sourceWidth;
					scaleHeight = (float) maxHeight / (float) sourceHeight;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);

					selectedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);

					DebugLogger.i("ImageResize", "Image Resize Result width : " + selectedBitmap.getWidth());
					DebugLogger.i("ImageResize", "Image Resize Result height : " + selectedBitmap.getHeight());
				}
				else
				{
					DebugLogger.i(TAG, "resizeBitmap size is smaller than max");
				}
			}
			catch (Exception e)
			{
				DebugLogger.i(TAG, "resizeBitmap exception : " + e.getMessage());
			}
			catch (OutOfMemoryError e)
			{
				DebugLogger.i(TAG, "resizeBitmap OutOfMemoryError");
			}
		}

		return selectedBitmap;
	}

	/**
	 * 해당 이미지 파일을 삭제한다.
	 * 
	 * @param fileName
	 */
	public static void deleteImageFile(String fileName)
	{
		DebugLogger.i(TAG, "deleteImageFile : " + fileName);
		
		final File deleteFile = new File(SerendipityApplication.DIR_IMAGES, fileName);
		
		if (!deleteFile.exists())
		{
			DebugLogger.e(TAG, "deleteImageFile fileIsNotExist");
			return;
		}
		
		try
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					DebugLogger.e(TAG, "deleteImageFile delete");
					deleteFile.delete();
				}
			});
			
			thread.start();
		}
		catch (Exception e)
		{
			DebugLogger.e(TAG, "deleteImageFile Exception : " + e.getMessage());
		}
	}

	/**
	 * Any orientation other than the three rotations, including flips and normal, maps to 0.
	 */
	public static int exifOrientationToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) { return 180; }
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) { return 270; }
		return 0;
	}
	
	/**
	 * 이미지 회전시키는 기능(degrees 값 만큼 회전시킨다)
	 * 
	 * @param bitmap
	 * @param degrees
	 * @return
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees)
	{
		if(degrees == 0 || bitmap == null)
		{
			return bitmap;
		}
		
		Matrix m = new Matrix();
		m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

		try
		{
			Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			
			if (bitmap != converted)
			{
				bitmap.recycle();
				bitmap = converted;
			}
		}
		catch(OutOfMemoryError e)
		{
			//메모리 부족.
		}
		return bitmap;
	}
}

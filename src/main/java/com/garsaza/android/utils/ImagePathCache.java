package com.garsaza.android.utils;

import android.text.TextUtils;

import com.garsaza.android.worker.ImageDownloadRequestWorker;

import java.io.File;
import java.util.HashMap;

/**
 * @시나리오 이미지 패스를 캐싱해놨다가 반환해주지만 이미지가 삭제될 경우, 에러가 발생할 수 있다. 이럴 경우를 대비해 ImageDownloadWorker를 추가적으로 사용한다.
 */
public class ImagePathCache
{
	public static HashMap<String, String> imageHashMap;
	
	public static String getFilePath(String url)
	{
		String savedFilePath = null;
		
		if(!TextUtils.isEmpty(url))
		{
			boolean isPutWithUrl = false;
			
			if(imageHashMap != null && !imageHashMap.isEmpty())
			{
				savedFilePath = imageHashMap.get(url);
			}
			
			// 저장된 PATH가 없다면 worker에서 한번 더 받아온다.
			if(TextUtils.isEmpty(savedFilePath))
			{
				savedFilePath = ImageDownloadRequestWorker.getSingleton().getImageSavePath(url);
				isPutWithUrl = true;
			}
			
			// 마지막으로 파일 존재여부를 확인해서 없으면 다운로드 해야 하고 있으면 패스를 전달한다.
			File file = new File(savedFilePath);
			if(!file.exists())
			{
				savedFilePath = null;
			}
			else if (isPutWithUrl)
			{
				putPath(url, savedFilePath);
			}
		}
		
		return savedFilePath;
	}
	
	public static void putPath(String url, String savedFilePath)
	{
		if(imageHashMap == null)
		{
			imageHashMap = new HashMap<String, String>();
		}
		imageHashMap.put(url, savedFilePath);
	}
}

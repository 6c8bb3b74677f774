package com.garsaza.android.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 외부 저장소 상태와 남은 용량을 알려준다.
 */
public class DiskMemoryEnvironment {

	/**
	 * @return 외부 저장소가 MEDIA_MOUNTED 상태이면 true
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 외부 저장소(이미지 저장 폴더 SerendipityApplication.DIR_IMAGES 가 있는 곳)의 남은 용량(byte)을 반환한다.
	 * 저장 폴더는 처음 저장할 때 만들어지므로 저장소 루트로 계산한다.
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}
}

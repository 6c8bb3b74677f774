package com.garsaza.android.utils;

import android.content.Context;

/**
 * 미디어 스캐너에 쓸 application context 를 보관한다.
 * 앱의 이미지는 .nomedia 폴더에 저장되므로 스캔 요청은 하지 않는다.
 */
public class MediaScanner {

	private static Context appContext;

	public static void initMediaScanner(Context context) {
		appContext = context;
	}
}

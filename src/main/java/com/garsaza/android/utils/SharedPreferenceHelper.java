/*
 * Lazily created singleton that stores a fixed set of string and int settings in one private
 * preferences file, looked up through the application context on every access. Each write calls
 * commit, so the value is stored when the setter returns. Each string getter returns an empty
 * string for a key never set. The login info key is the only one that can be removed.
 */
package com.garsaza.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsaza.android.SerendipityApplication;

/**
 * 앱 설정값을 SharedPreferences 에 저장한다. Context 없이 쓸 수 있도록 application context 를 사용한다.
 */
public class SharedPreferenceHelper {

	private static final String PREF_NAME = "serendipity_pref";

	private static final String KEY_PUSH_NOTI_REG_ID = "push_noti_reg_id";
	private static final String KEY_LOGIN_INFO = "login_info";
	private static final String KEY_SELECTED_IMAGE_VIEW = "selected_image_view";
	private static final String KEY_BADGE_CHAT_INFO = "badge_chat_info";
	private static final String KEY_BADGE_NEW_INFO = "badge_new_info";
	private static final String KEY_BADGE_PASS_INFO = "badge_pass_info";

	private static SharedPreferenceHelper instance;

	public static SharedPreferenceHelper getInstance() {
		if (instance == null) {
			instance = new SharedPreferenceHelper();
		}
		return instance;
	}

	private SharedPreferenceHelper() {
	}

	private SharedPreferences getPreferences() {
		return SerendipityApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		// With the empty default, callers cannot tell a missing key from one saved as empty.
		return getPreferences().getString(key, "");
	}

	private void putString(String key, String value) {
		// commit writes synchronously on the calling thread, so the value is readable again as
		// soon as this returns.
		getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * GCM 등록 아이디
	 */
	public String getPushNotiRegId() {
		return getString(KEY_PUSH_NOTI_REG_ID);
	}

	public void setPushNotiRegId(String regId) {
		putString(KEY_PUSH_NOTI_REG_ID, regId);
	}

	/**
	 * 로그인 정보 (MemberInfo.getMemberInfoString() 형식)
	 */
	public String getLoginInfo() {
		return getString(KEY_LOGIN_INFO);
	}

	public void setLoginInfo(String loginInfo) {
		putString(KEY_LOGIN_INFO, loginInfo);
	}

	/**
	 * 저장된 로그인 정보를 지운다.
	 */
	public void initLoginInfo() {
		// Removes the key rather than writing a value; getLoginInfo then returns the empty
		// default.
		getPreferences().edit().remove(KEY_LOGIN_INFO).commit();
	}

	/**
	 * 카메라/갤러리 결과를 받을 이미지 (0 : 프로필, 1 : 배경)
	 */
	public int getSelectedImageView() {
		// Defaults to 0, the profile image, when nothing was saved.
		return getPreferences().getInt(KEY_SELECTED_IMAGE_VIEW, 0);
	}

	public void setSelectedImageView(int selectedImageView) {
		getPreferences().edit().putInt(KEY_SELECTED_IMAGE_VIEW, selectedImageView).commit();
	}

	/**
	 * 뱃지 정보 (콤마로 구분된 메시지 아이디, 빈 문자열이면 뱃지 없음)
	 */
	public String getBadgeChatInfo() {
		return getString(KEY_BADGE_CHAT_INFO);
	}

	public void setBadgeChatInfo(String info) {
		putString(KEY_BADGE_CHAT_INFO, info);
	}

	public String getBadgeNewInfo() {
		return getString(KEY_BADGE_NEW_INFO);
	}

	public void setBadgeNewInfo(String info) {
		putString(KEY_BADGE_NEW_INFO, info);
	}

	public String getBadgePassInfo() {
		return getString(KEY_BADGE_PASS_INFO);
	}

	public void setBadgePassInfo(String info) {
		putString(KEY_BADGE_PASS_INFO, info);
	}
}

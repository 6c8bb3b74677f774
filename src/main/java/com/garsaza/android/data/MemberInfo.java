package com.garsaza.android.data;

import android.text.TextUtils;

public class MemberInfo {
	public static final String M = "남자";
	public static final String F = "여자";

	String loginId;
	String loginPw;
	String nickName;

	String sex;
	String userCity;
	String userNation;
	String webSite;
	String birthday;
	String profilePhotoPath;
	String backGroundPhotoPath;
	String result;

	public String getMemberInfoString() {
		StringBuilder userInfo = new StringBuilder();
		userInfo.append(loginId).append(",").append(loginPw).append(",").append(nickName).append(",").append(userCity).append(",").append(userNation).append(",").append(sex).append(",")
				.append(webSite).append(",").append(birthday).append(",").append(profilePhotoPath).append(",").append(backGroundPhotoPath);
		return userInfo.toString();
	}

	public boolean setMemberInfo(String loginInfo) {
		boolean result = false;
		if (!TextUtils.isEmpty(loginInfo)) {
			try {
				String[] loginInfoValue = loginInfo.split(",");
				loginId = loginInfoValue[0];
				loginPw = loginInfoValue[1];
				nickName = loginInfoValue[2];
				userCity = loginInfoValue[3];
				userNation = loginInfoValue[4];
				sex = loginInfoValue[5];
				webSite = loginInfoValue[6];
				birthday = loginInfoValue[7];
				profilePhotoPath = loginInfoValue[8];
				backGroundPhotoPath = loginInfoValue[9];
				result = true;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getPassWord() {
		return loginPw;
	}

	public void setPassWord(String pw) {
		this.loginPw = pw;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public String getUserNation() {
		return userNation;
	}

	public void setUserNation(String userNation) {
		this.userNation = userNation;
	}

	public String getSex() {
		if (TextUtils.isEmpty(sex)) {
			return F;
		} else if (sex.equals(M)) {
			return M;
		} else {
			return F;
		}
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProfilePhotoPath() {
		return profilePhotoPath;
	}

	public void setProfilePhotoPath(String profilePhotoPath) {
		this.profilePhotoPath = profilePhotoPath;
	}

	public String getBackGroundPhotoPath() {
		return backGroundPhotoPath;
	}

	public void setBackGroundPhotoPath(String backGroundPhotoPath) {
		this.backGroundPhotoPath = backGroundPhotoPath;
	}
}

/*
 * Holds one member's profile as strings and converts it to one comma-separated line and back.
 * getMemberInfoString writes ten fields, each through field, and setMemberInfo reads the same ten
 * positions through value, so the two must keep one order: id, password, nickname, city, nation,
 * sex, web site, birthday, profile photo, background photo. The result field is left out of the
 * line.
 */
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
		userInfo.append(field(loginId)).append(",").append(field(loginPw)).append(",").append(field(nickName)).append(",").append(field(userCity)).append(",").append(field(userNation)).append(",").append(field(sex)).append(",")
				.append(field(webSite)).append(",").append(field(birthday)).append(",").append(field(profilePhotoPath)).append(",").append(field(backGroundPhotoPath));
		return userInfo.toString();
	}

	/**
	 * A value as saved: null as empty, "%" and "," escaped so that each value keeps its place.
	 */
	private static String field(String value) {
		// "%" is replaced first so that the "%" inside a newly made "%2C" is not escaped again;
		// for example a,b% becomes a%2Cb%25.
		return value == null ? "" : value.replace("%", "%25").replace(",", "%2C");
	}

	private static String value(String field) {
		// Undoes field in reverse order: a stored %252C, from a literal %2C, has no %2C to match
		// at first and then becomes %2C, while replacing %25 first would turn it into a comma.
		return field.replace("%2C", ",").replace("%25", "%");
	}

	public boolean setMemberInfo(String loginInfo) {
		boolean result = false;
		if (!TextUtils.isEmpty(loginInfo)) {
			try {
				// The -1 limit keeps trailing empty strings, so a line whose last fields were null
				// still yields ten parts; fewer than ten parts throws and the method returns
				// false, with the fields before the missing one already overwritten.
				String[] loginInfoValue = loginInfo.split(",", -1);
				loginId = value(loginInfoValue[0]);
				loginPw = value(loginInfoValue[1]);
				nickName = value(loginInfoValue[2]);
				userCity = value(loginInfoValue[3]);
				userNation = value(loginInfoValue[4]);
				sex = value(loginInfoValue[5]);
				webSite = value(loginInfoValue[6]);
				birthday = value(loginInfoValue[7]);
				profilePhotoPath = value(loginInfoValue[8]);
				backGroundPhotoPath = value(loginInfoValue[9]);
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

	/**
	 * Never returns null: null, empty or any value other than M reads as F.
	 */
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

package com.garsaza.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.worker.JoinWorker;
import com.garsaza.android.worker.LoginWorker;

/**
 * 로그인 상태(MemberInfo)를 메모리에 들고 있고, 로그인/회원가입/자동 로그인을 요청한다.
 * 로그인 정보는 MemberInfo.getMemberInfoString() 형식으로 SharedPreferences 에 저장된다.
 * 요청 결과는 ServerRequestWorker 의 Handler 를 통해 메인 스레드에서 listener 로 전달된다.
 */
public class LogInHelper {

	private static final String TAG = "LogInHelper";

	public interface ILoginListener {
		void loginSuccess();

		void loginFail(String errorMessage);
	}

	private static LogInHelper instance;

	private MemberInfo memberInfo;

	private ILoginListener loginListener;

	public static LogInHelper getSingleInstance() {
		if (instance == null) {
			instance = new LogInHelper();
		}
		return instance;
	}

	private LogInHelper() {
	}

	public boolean isLoggedIn() {
		return memberInfo != null && !TextUtils.isEmpty(memberInfo.getLoginId());
	}

	/**
	 * 서버 요청 없이 로컬에 저장된 정보로 로그인한다.
	 */
	public boolean tryLocalLogin() {
		if (!isLoggedIn()) {
			MemberInfo savedInfo = getSavedMemberInfo();
			if (savedInfo != null) {
				memberInfo = savedInfo;
			}
		}
		DebugLogger.i(TAG, "tryLocalLogin isLoggedIn : " + isLoggedIn());
		return isLoggedIn();
	}

	/**
	 * 로그아웃 상태이면 "" 를 반환한다.
	 */
	public String getLoginId() {
		if (isLoggedIn()) {
			return memberInfo.getLoginId();
		}
		return "";
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	/**
	 * null 이면 로그아웃 된다. 저장된 정보는 바뀌지 않는다.
	 */
	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
	}

	public void saveMemberInfo() {
		if (memberInfo != null) {
			SharedPreferenceHelper.getInstance().setLoginInfo(memberInfo.getMemberInfoString());
		}
	}

	/**
	 * login() 과 join() 의 결과를 받을 listener
	 */
	public void setLoginListener(ILoginListener listener) {
		loginListener = listener;
	}

	public ServerRequest login(String id, String pw) {
		return requestLogin(id, pw, loginListener, false);
	}

	/**
	 * 저장된 로그인 정보로 서버에 로그인한다. 저장된 정보가 없으면 요청하지 않고 null 을 반환한다.
	 * 서버가 로그인을 거절하면 저장된 정보를 지우고 로그아웃 상태로 둔다.
	 */
	public ServerRequest startAutoLogin(ILoginListener listener) {
		MemberInfo savedInfo = getSavedMemberInfo();
		if (savedInfo == null) {
			DebugLogger.i(TAG, "startAutoLogin no saved login info");
			return null;
		}
		return requestLogin(savedInfo.getLoginId(), savedInfo.getPassWord(), listener, true);
	}

	/**
	 * 회원가입 후 같은 아이디/비밀번호로 로그인하고 그 결과를 listener 로 전달한다.
	 * 
	 * @param nation
	 *            URL 인코딩된 국가 이름
	 */
	public ServerRequest join(final String id, final String pw, String nation) {
		final ILoginListener listener = loginListener;
		String url = ServerAPIConstants.URL.JOIN + "?" + ServerAPIConstants.PARAM.USER_ID + id + "&"
				+ ServerAPIConstants.PARAM.USER_PASSWORD + Uri.encode(pw) + "&" + ServerAPIConstants.PARAM.USERNATION + nation;

		return new JoinWorker().request(url, new IServerRequestResultListener() {

			@Override
			public void onListCompleted(ServerRequest serverRequest) {
				String result = (String) serverRequest.getResult();
				DebugLogger.i(TAG, "join result : " + result);
				if (isSucceeded(result)) {
					requestLogin(id, pw, listener, false);
				} else {
					notifyLoginFail(listener, result, R.string.msg_fail_join);
				}
			}

			@Override
			public void onListFailed(ServerRequest serverRequest) {
				notifyLoginFail(listener, null, R.string.msg_check_network);
			}
		});
	}

	private ServerRequest requestLogin(final String id, final String pw, final ILoginListener listener, final boolean isAutoLogin) {
		String url = ServerAPIConstants.URL.LOGIN + "?" + ServerAPIConstants.PARAM.USER_ID + id + "&"
				+ ServerAPIConstants.PARAM.USER_PASSWORD + Uri.encode(pw);

		return new LoginWorker().request(url, new IServerRequestResultListener() {

			@Override
			public void onListCompleted(ServerRequest serverRequest) {
				MemberInfo info = (MemberInfo) serverRequest.getResult();
				String result = info != null ? info.getResult() : null;
				DebugLogger.i(TAG, "login result : " + result);
				if (isSucceeded(result)) {
					// LoginXmlParser 는 아이디/비밀번호를 채우지 않는다.
					info.setLoginId(id);
					info.setPassWord(pw);
					memberInfo = info;
					saveMemberInfo();
					if (listener != null) {
						listener.loginSuccess();
					}
				} else {
					if (isAutoLogin) {
						// 저장된 정보로는 더 이상 로그인할 수 없다.
						memberInfo = null;
						SharedPreferenceHelper.getInstance().initLoginInfo();
					}
					notifyLoginFail(listener, result, R.string.msg_login_fail);
				}
			}

			@Override
			public void onListFailed(ServerRequest serverRequest) {
				notifyLoginFail(listener, null, R.string.msg_check_network);
			}
		});
	}

	private MemberInfo getSavedMemberInfo() {
		MemberInfo savedInfo = new MemberInfo();
		if (savedInfo.setMemberInfo(SharedPreferenceHelper.getInstance().getLoginInfo())
				&& !TextUtils.isEmpty(savedInfo.getLoginId())) {
			return savedInfo;
		}
		return null;
	}

	private static boolean isSucceeded(String result) {
		return ServerAPIConstants.SUCCEEDED.equalsIgnoreCase(result);
	}

	private static void notifyLoginFail(ILoginListener listener, String result, int defaultMessageId) {
		if (listener != null) {
			String errorMessage = TextUtils.isEmpty(result) ? SerendipityApplication.getContext().getString(defaultMessageId) : result;
			listener.loginFail(errorMessage);
		}
	}
}

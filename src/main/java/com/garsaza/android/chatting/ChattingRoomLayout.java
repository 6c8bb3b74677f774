package com.garsaza.android.chatting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 채팅방 루트 레이아웃. 높이가 바뀌면 (키보드가 열리거나 닫히면) 리스너에 알린다.
 */
public class ChattingRoomLayout extends LinearLayout {

	public interface ViewResizeEventListener {
		void onResized();
	}

	private ViewResizeEventListener resizeEventListener;

	public ChattingRoomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeEventListener(ViewResizeEventListener listener) {
		resizeEventListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 처음 배치될 때(oldh == 0)는 알리지 않는다
		if (oldh != 0 && h != oldh && resizeEventListener != null) {
			resizeEventListener.onResized();
		}
	}
}

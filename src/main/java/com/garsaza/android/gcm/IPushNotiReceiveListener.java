/*
 * Callback contract with separate hooks for push notifications and chat messages.
 */
package com.garsaza.android.gcm;

public interface IPushNotiReceiveListener {
    public void onPushNotiReceived(PushNotiMessage pushNotiMessage);
    public void onChattingMessageReceived(PushNotiMessage pushNotiMessage);
}//IPushNotiReceiveListener

/*
 * Push channel contract: start and stop it, register listeners for data and push-id events, and
 * read the current push id.
 */
package com.norrenia.yscms.business;

public interface PushService {
    
    public interface PushServiceListener{
        void onDataReceived(String data);
        void onPushIdReceived(String pushId);
    }
    
    void init();
    
    void uninit();
    
    void addListener(PushServiceListener listener);
    
    void removeListener(PushServiceListener listener);
    
    String getPushId();
}

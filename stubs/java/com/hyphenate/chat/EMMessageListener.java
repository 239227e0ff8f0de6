// Stand-in for the EaseMob IM SDK (com.hyphenate.chat): told on the main thread when a message from
// another user arrives.
package com.hyphenate.chat;

public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}

// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of incoming chat messages.
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCMessage;

/** Called on the main thread for each message from someone else, after it is stored (unread) with its session. */
public interface TCNotifyMessageListener {
	void doComplete(TCMessage message);
}

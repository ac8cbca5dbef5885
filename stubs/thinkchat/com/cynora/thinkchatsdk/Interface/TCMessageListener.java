// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of sendMessage.
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;

/** Called on the main thread: onProgress while a file uploads, then doComplete(message) or onError(message, error). */
public interface TCMessageListener extends TCBaseListener {
	void onError(TCMessage message, TCError error);

	void doComplete(TCMessage message);
}

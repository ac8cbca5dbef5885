// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the base of its request listeners.
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCError;

/** Called on the main thread. */
public interface TCBaseListener {
	void onProgress(int progress);

	void doComplete();

	void onError(TCError error);
}

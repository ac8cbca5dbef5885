// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of incoming notifies.
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCNotifyVo;

/** Called on the main thread for each system, friend or group notify, after it is stored (unread). */
public interface TCNotifyListener {
	void receive(TCNotifyVo notify);
}

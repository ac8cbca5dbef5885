// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of one group's detail.
package com.cynora.thinkchatsdk.Interface;

import com.cynora.thinkchatsdk.entity.TCGroup;

/** Called on the main thread. */
public interface TCGroupDetailListener extends TCBaseListener {
	void doComplete(TCGroup group);
}

// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of group lists.
package com.cynora.thinkchatsdk.Interface;

import java.util.List;

import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCPageInfo;

/** Called on the main thread: both doComplete(list) and doComplete(list, pageInfo) get the result. */
public interface TCGroupListListener extends TCBaseListener {
	void doComplete(List<TCGroup> groups);

	void doComplete(List<TCGroup> groups, TCPageInfo pageInfo);
}

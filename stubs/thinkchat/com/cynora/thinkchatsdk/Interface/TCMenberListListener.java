// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of a group's members
// (spelt "Menber" as the app names it).
package com.cynora.thinkchatsdk.Interface;

import java.util.List;

import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCUser;

/** Called on the main thread. */
public interface TCMenberListListener extends TCBaseListener {
	void doComplete(List<TCUser> members, TCPageInfo pageInfo);
}

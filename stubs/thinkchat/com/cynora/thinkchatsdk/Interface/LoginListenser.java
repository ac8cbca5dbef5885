// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): the listener of loginXmpp
// (spelt "Listenser" as the app names it).
package com.cynora.thinkchatsdk.Interface;

/** Called on the main thread. onConflict: the same account logged in elsewhere, this one is logged out. */
public interface LoginListenser {
	void onFailed(int code, String message);

	void onSuccess();

	void onConflict();
}

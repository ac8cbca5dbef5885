// Stand-in for the ThinkChat SDK (com.cynora.thinkchatsdk, not served): its local store, one SQLite database per
// logged-in user (messages, sessions, notifies, the group cache).
package com.cynora.thinkchatsdk;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.google.gson.Gson;

class ChatStore extends SQLiteOpenHelper {

	private static final Gson GSON = new Gson();

	final String uid;

	ChatStore(Context context, String uid) {
		super(context, "thinkchat_" + uid + ".db", null, 1);
		this.uid = uid;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE message (autoId INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT UNIQUE, peerId TEXT,"
				+ " chatType INTEGER, incoming INTEGER, messageType INTEGER, sendTime INTEGER, sendState INTEGER,"
				+ " readState INTEGER, voiceReadState INTEGER, content TEXT, json TEXT)");
		db.execSQL("CREATE TABLE session (peerId TEXT, chatType INTEGER, name TEXT, head TEXT, lastTime INTEGER,"
				+ " lastJson TEXT, PRIMARY KEY (peerId, chatType))");
		db.execSQL("CREATE TABLE notify (notifyId TEXT PRIMARY KEY, time INTEGER, readState INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE grp (groupId TEXT PRIMARY KEY, chatType INTEGER, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The conversation a message belongs to: the other user (100) or the group (200, 300). */
	String peerOf(TCMessage m) {
		if (m.getChatType() == 100) {
			return uid.equals(m.getFromId()) ? m.getToId() : m.getFromId();
		}
		return m.getToId();
	}

	// ---------------------------------------------------------------- messages

	/** Stores (or replaces, by tag) a message and brings its session up to date; sets the message's autoId. */
	synchronized void saveMessage(TCMessage m, boolean incoming) {
		SQLiteDatabase db = getWritableDatabase();
		String peer = peerOf(m);
		ContentValues v = messageValues(m);
		v.put("peerId", peer);
		v.put("chatType", m.getChatType());
		v.put("incoming", incoming ? 1 : 0);
		v.put("messageType", m.getMessageType());
		v.put("sendTime", m.getSendTime());
		int id = messageId(m.getMessageTag());
		if (id > 0) {
			db.update("message", v, "autoId = ?", new String[] { String.valueOf(id) });
		} else {
			v.put("tag", m.getMessageTag());
			id = (int) db.insert("message", null, v);
		}
		m.setAutoId(id);
		String name = m.getChatType() == 100 && incoming ? m.getFromName() : m.getToName();
		String head = m.getChatType() == 100 && incoming ? m.getFromHead() : m.getToHead();
		touchSession(peer, m.getChatType(), name, head, m);
	}

	/** Writes a message's state and bodies back (by tag). */
	synchronized void updateMessage(TCMessage m) {
		getWritableDatabase().update("message", messageValues(m), "tag = ?", new String[] { m.getMessageTag() });
	}

	private ContentValues messageValues(TCMessage m) {
		ContentValues v = new ContentValues();
		v.put("sendState", m.getSendState());
		v.put("readState", m.getReadState());
		v.put("voiceReadState", m.getVoiceReadState());
		v.put("content", m.getMessageType() == 1 && m.getTextMessageBody() != null ? m.getTextMessageBody().getContent() : null);
		v.put("json", GSON.toJson(m));
		return v;
	}

	private int messageId(String tag) {
		return intQuery("SELECT autoId FROM message WHERE tag = ?", new String[] { tag });
	}

	synchronized void setMessageState(String tag, String column, int state) {
		ContentValues v = new ContentValues();
		v.put(column, state);
		getWritableDatabase().update("message", v, "tag = ?", new String[] { tag });
	}

	synchronized void deleteMessage(String tag) {
		getWritableDatabase().delete("message", "tag = ?", new String[] { tag });
	}

	/**
	 * dir -1: the newest count; dir 0: the newest count older than rowId; dir 1: from rowId on (count 0: all).
	 * Always oldest first. A keyword keeps the text messages containing it.
	 */
	synchronized List<TCMessage> messages(int rowId, int dir, String peer, int chatType, int count, String keyword) {
		StringBuilder where = new StringBuilder("peerId = ? AND chatType = ?");
		List<String> args = new ArrayList<String>();
		args.add(peer);
		args.add(String.valueOf(chatType));
		if (keyword != null) {
			where.append(" AND messageType = 1 AND instr(content, ?) > 0");
			args.add(keyword);
		}
		boolean newest = true;
		if (dir == 0 && rowId > 0) {
			where.append(" AND autoId < ?");
			args.add(String.valueOf(rowId));
		} else if (dir == 1 && rowId > 0) {
			where.append(" AND autoId >= ?");
			args.add(String.valueOf(rowId));
			newest = false;
		} else if (keyword != null) {
			newest = false;
		}
		String sql = "SELECT autoId, sendState, readState, voiceReadState, json FROM message WHERE " + where
				+ " ORDER BY autoId " + (newest ? "DESC" : "ASC") + (count > 0 ? " LIMIT " + count : "");
		List<TCMessage> list = new ArrayList<TCMessage>();
		Cursor c = getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));
		try {
			while (c.moveToNext()) {
				list.add(readMessage(c));
			}
		} finally {
			c.close();
		}
		if (newest) {
			java.util.Collections.reverse(list);
		}
		return list;
	}

	private TCMessage readMessage(Cursor c) {
		TCMessage m = GSON.fromJson(c.getString(4), TCMessage.class);
		m.setAutoId(c.getInt(0));
		m.setSendState(c.getInt(1));
		m.setReadState(c.getInt(2));
		m.setVoiceReadState(c.getInt(3));
		return m;
	}

	private TCMessage lastMessage(String peer, int chatType) {
		Cursor c = getReadableDatabase().rawQuery("SELECT autoId, sendState, readState, voiceReadState, json FROM message"
				+ " WHERE peerId = ? AND chatType = ? ORDER BY autoId DESC LIMIT 1", new String[] { peer, String.valueOf(chatType) });
		try {
			return c.moveToFirst() ? readMessage(c) : null;
		} finally {
			c.close();
		}
	}

	/** Marks the conversation's incoming messages read; true when any was unread. */
	synchronized boolean resetUnread(String peer, int chatType) {
		ContentValues v = new ContentValues();
		v.put("readState", 1);
		return getWritableDatabase().update("message", v, "peerId = ? AND chatType = ? AND incoming = 1 AND readState = 0",
				new String[] { peer, String.valueOf(chatType) }) > 0;
	}

	synchronized int unreadCount(String peer, int chatType) {
		String sql = "SELECT COUNT(*) FROM message WHERE incoming = 1 AND readState = 0";
		String[] args = null;
		if (peer != null) {
			sql += " AND peerId = ? AND chatType = ?";
			args = new String[] { peer, String.valueOf(chatType) };
		}
		return intQuery(sql, args);
	}

	/** The first column of the query's first row, 0 when there is none. */
	private int intQuery(String sql, String[] args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	// ---------------------------------------------------------------- sessions

	/** Creates or updates a session: the name and head when given, the last message and its time. */
	synchronized void touchSession(String peer, int chatType, String name, String head, TCMessage last) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues v = new ContentValues();
		if (name != null && name.length() > 0) {
			v.put("name", name);
		}
		if (head != null && head.length() > 0) {
			v.put("head", head);
		}
		if (last != null) {
			v.put("lastTime", last.getSendTime());
			v.put("lastJson", GSON.toJson(last));
		}
		String[] key = new String[] { peer, String.valueOf(chatType) };
		if (db.update("session", v, "peerId = ? AND chatType = ?", key) == 0) {
			v.put("peerId", peer);
			v.put("chatType", chatType);
			db.insert("session", null, v);
		}
	}

	synchronized void updateSession(String peer, int chatType, String name, String head) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		v.put("head", head);
		getWritableDatabase().update("session", v, "peerId = ? AND chatType = ?", new String[] { peer, String.valueOf(chatType) });
	}

	/** Deletes the session and its messages. */
	synchronized void deleteSession(String peer, int chatType) {
		String[] key = new String[] { peer, String.valueOf(chatType) };
		getWritableDatabase().delete("session", "peerId = ? AND chatType = ?", key);
		getWritableDatabase().delete("message", "peerId = ? AND chatType = ?", key);
	}

	synchronized TCSession session(String peer, int chatType) {
		List<TCSession> list = sessions("peerId = ? AND chatType = ?", new String[] { peer, String.valueOf(chatType) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Newest first. */
	synchronized List<TCSession> sessions(String where, String[] args) {
		List<TCSession> list = new ArrayList<TCSession>();
		Cursor c = getReadableDatabase().rawQuery("SELECT peerId, chatType, name, head, lastTime, lastJson FROM session"
				+ (where == null ? "" : " WHERE " + where) + " ORDER BY lastTime DESC", args);
		try {
			while (c.moveToNext()) {
				TCSession s = new TCSession();
				s.setFromId(c.getString(0));
				s.setChatType(c.getInt(1));
				s.setSessionName(c.getString(2));
				s.setSessionHead(c.getString(3));
				s.setLastMessageTime(c.getLong(4));
				TCMessage last = lastMessage(s.getFromId(), s.getChatType());
				if (last == null && c.getString(5) != null) {
					last = GSON.fromJson(c.getString(5), TCMessage.class);
				}
				s.setTCMessage(last);
				s.setUnreadCount(unreadCount(s.getFromId(), s.getChatType()));
				list.add(s);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The sessions with text messages containing the keyword, with how many match. */
	synchronized List<TCSession> searchSessions(String keyword) {
		List<TCSession> list = new ArrayList<TCSession>();
		Cursor c = getReadableDatabase().rawQuery("SELECT peerId, chatType, COUNT(*) FROM message"
				+ " WHERE messageType = 1 AND instr(content, ?) > 0 GROUP BY peerId, chatType", new String[] { keyword });
		try {
			while (c.moveToNext()) {
				TCSession s = session(c.getString(0), c.getInt(1));
				if (s != null) {
					s.setSearchCount(c.getInt(2));
					list.add(s);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- notifies

	synchronized void saveNotify(TCNotifyVo n) {
		ContentValues v = new ContentValues();
		v.put("notifyId", n.getNotifyID());
		v.put("time", n.getTime());
		v.put("readState", n.getNotifyReadState());
		v.put("json", GSON.toJson(n));
		getWritableDatabase().insertWithOnConflict("notify", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	synchronized void deleteNotify(String notifyId) {
		getWritableDatabase().delete("notify", "notifyId = ?", new String[] { notifyId });
	}

	/** Newest first. */
	synchronized List<TCNotifyVo> notifies() {
		List<TCNotifyVo> list = new ArrayList<TCNotifyVo>();
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM notify ORDER BY time DESC, rowid DESC", null);
		try {
			while (c.moveToNext()) {
				list.add(GSON.fromJson(c.getString(0), TCNotifyVo.class));
			}
		} finally {
			c.close();
		}
		return list;
	}

	synchronized int unreadNotifyCount() {
		return intQuery("SELECT COUNT(*) FROM notify WHERE readState = 0", null);
	}

	// ---------------------------------------------------------------- groups

	synchronized void putGroup(TCGroup g, int chatType) {
		ContentValues v = new ContentValues();
		v.put("groupId", g.getGroupID());
		v.put("chatType", chatType);
		v.put("json", GSON.toJson(g));
		getWritableDatabase().insertWithOnConflict("grp", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	synchronized void replaceGroups(List<TCGroup> groups, int chatType) {
		getWritableDatabase().delete("grp", "chatType = ?", new String[] { String.valueOf(chatType) });
		for (TCGroup g : groups) {
			putGroup(g, chatType);
		}
	}

	synchronized void deleteGroup(String groupId, int chatType) {
		getWritableDatabase().delete("grp", "groupId = ? AND chatType = ?", new String[] { groupId, String.valueOf(chatType) });
	}

	synchronized List<TCGroup> groups(int chatType) {
		List<TCGroup> list = new ArrayList<TCGroup>();
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM grp WHERE chatType = ?", new String[] { String.valueOf(chatType) });
		try {
			while (c.moveToNext()) {
				list.add(GSON.fromJson(c.getString(0), TCGroup.class));
			}
		} finally {
			c.close();
		}
		return list;
	}
}

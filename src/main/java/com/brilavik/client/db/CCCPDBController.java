package com.brilavik.client.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.brilavik.client.db.helper.DataBaseHelper;
import com.brilavik.model.client.xml.ccenter.CCCPComponent;
import com.brilavik.model.client.xml.ccenter.CCCPLayout;
import com.brilavik.model.client.xml.ccenter.CCCPMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Stores the communication-center messages with their layouts and components. A message is
 * identified towards the server by its msgStatusDeviceDBID; locally it keeps whether it was read,
 * answered and whether that state was committed to the server.
 */
public class CCCPDBController extends DatabaseController {

	/**
	 * Returns every stored message, an empty list if the query fails.
	 */
	public List<CCCPMessage> getAllCCCPMessages(Context cxt) {
		List<CCCPMessage> list;
		try {
			list = getDatabaseHelper(cxt).getCCCPMessageDAO().queryForAll();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = new ArrayList<CCCPMessage>();
		}
		return list;
	}

	/**
	 * Stores messages from the server in one batch. A message whose msgStatusDeviceDBID is stored
	 * already is skipped, so its local read and answer state stays, unless overwrite is true: then
	 * the stored one is replaced and the new one starts unread. Failed messages are logged and
	 * skipped.
	 */
	public static void insert(final List<CCCPMessage> messages, final Context cxt, final boolean overwrite) {
		final Dao<CCCPMessage, Integer> dao = getDatabaseHelper(cxt).getCCCPMessageDAO();
		try {
			dao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (CCCPMessage message : messages) {
						try {
							CCCPMessage stored = getNotification(message.getMsgStatusDeviceDBID(), cxt);
							if (stored != null) {
								if (!overwrite) {
									continue;
								}
								delete(stored, cxt);
							}
							create(message, cxt);
						} catch (SQLException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Stores a message fetched from the server unless one with its msgStatusDeviceDBID is stored
	 * already.
	 *
	 * @return the stored message: the existing one, or the new one with its generated id
	 */
	public static CCCPMessage insertNotificationIfNotExits(CCCPMessage message, Context cxt) throws SQLException {
		CCCPMessage stored = getNotification(message.getMsgStatusDeviceDBID(), cxt);
		if (stored != null) {
			return stored;
		}
		create(message, cxt);
		return message;
	}

	/**
	 * Stores a message that came as a push (title and text only) unless one with the same
	 * msgStatusDeviceDBID is stored already. A push without a DB id ("ip") has no server
	 * counterpart: it is always stored anew, with the id 0.
	 *
	 * @param dbid the msgStatusDeviceDBID, or "" if the push has none
	 * @param isBidirectional true if the message asks for an answer
	 * @return the stored message: the existing one, or the new one with its generated id
	 */
	public static CCCPMessage insertNotificationIfNotExits(String dbid, String title, String text,
			boolean isBidirectional, Context cxt) throws SQLException {
		Long msgStatusDeviceDBID = dbid.length() > 0 ? Long.valueOf(dbid) : 0L;
		if (msgStatusDeviceDBID != 0L) {
			CCCPMessage stored = getNotification(msgStatusDeviceDBID, cxt);
			if (stored != null) {
				return stored;
			}
		}

		CCCPComponent component = new CCCPComponent();
		component.setValueType(CCCPComponent.VALUE_TYPE_TEXT);
		component.setText(text);
		CCCPLayout layout = new CCCPLayout();
		List<CCCPComponent> components = new ArrayList<CCCPComponent>();
		components.add(component);
		layout.setComponents(components);

		CCCPMessage message = new CCCPMessage();
		message.setMsgStatusDeviceDBID(msgStatusDeviceDBID);
		message.setTitle(title);
		message.setType(CCCPMessage.INFO);
		message.setReceiveType(CCCPMessage.ACTIVE);
		message.setCommunicationType(isBidirectional ? CCCPMessage.BIDIRECTIONAL : CCCPMessage.UNIDIRECTIONAL);
		List<CCCPLayout> layouts = new ArrayList<CCCPLayout>();
		layouts.add(layout);
		message.setLayouts(layouts);

		create(message, cxt);
		return message;
	}

	/**
	 * @return the message with this msgStatusDeviceDBID, or null if there is none
	 */
	public static CCCPMessage getNotification(Long msgStatusDeviceDBID, Context cxt) throws SQLException {
		if (msgStatusDeviceDBID == null) {
			return null;
		}
		return getDatabaseHelper(cxt).getCCCPMessageDAO().queryBuilder().where()
				.eq("msgStatusDeviceDBID", new SelectArg(msgStatusDeviceDBID)).queryForFirst();
	}

	/**
	 * Returns the messages that were read or answered but whose state has not been committed to
	 * the server yet; an empty list if there are none or the query fails.
	 */
	public static List<CCCPMessage> getReadNotComitted(Context cxt) {
		List<CCCPMessage> list;
		try {
			QueryBuilder<CCCPMessage, Integer> qb = getDatabaseHelper(cxt).getCCCPMessageDAO().queryBuilder();
			Where<CCCPMessage, Integer> where = qb.where();
			where.and(where.or(where.eq("read", true), where.eq("answered", true)), where.eq("commited", false));
			list = qb.query();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			list = new ArrayList<CCCPMessage>();
		}
		return list;
	}

	/**
	 * Returns the msgStatusDeviceDBIDs of the read messages not yet committed, to be confirmed to
	 * the server with the next sync; null if the query fails.
	 */
	public static List<Long> getReadNotificationIDs(Context cxt) {
		List<Long> ids;
		try {
			QueryBuilder<CCCPMessage, Integer> qb = getDatabaseHelper(cxt).getCCCPMessageDAO().queryBuilder();
			qb.where().eq("read", true).and().eq("commited", false).and().isNotNull("msgStatusDeviceDBID");
			ids = new ArrayList<Long>();
			for (CCCPMessage message : qb.query()) {
				ids.add(message.getMsgStatusDeviceDBID());
			}
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
			ids = null;
		}
		return ids;
	}

	/**
	 * Writes the message's own columns (read, answered, answer, committed …); layouts stay as
	 * stored.
	 */
	public static void update(CCCPMessage message, Context cxt) {
		try {
			getDatabaseHelper(cxt).getCCCPMessageDAO().update(message);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Deletes the message with its layouts and components.
	 */
	public static void remove(CCCPMessage message, Context cxt) {
		try {
			delete(message, cxt);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Marks the message with this local id as committed: its read state and answer have reached
	 * the server.
	 */
	public static void updateRead(Long msgId, Context cxt) {
		try {
			UpdateBuilder<CCCPMessage, Integer> ub = getDatabaseHelper(cxt).getCCCPMessageDAO().updateBuilder();
			ub.updateColumnValue("commited", true);
			ub.where().eq("id", new SelectArg(msgId));
			ub.update();
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Creates the message row, then its layouts and their components, each pointed at its parent.
	 * The message starts unread, unanswered and uncommitted.
	 */
	private static void create(CCCPMessage message, Context cxt) throws SQLException {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		message.prepareForDBInsert();
		dh.getCCCPMessageDAO().create(message);
		for (CCCPLayout layout : message.getLayouts()) {
			layout.setMessage(message);
			dh.getCCCPLayoutDAO().create(layout);
			for (CCCPComponent component : layout.getComponents()) {
				component.setLayout(layout);
				dh.getCCCPComponentDAO().create(component);
			}
		}
	}

	/**
	 * Deletes the components of the message's layouts, the layouts, then the message row.
	 */
	private static void delete(CCCPMessage message, Context cxt) throws SQLException {
		DataBaseHelper dh = getDatabaseHelper(cxt);
		QueryBuilder<CCCPLayout, Integer> layoutIds = dh.getCCCPLayoutDAO().queryBuilder();
		layoutIds.selectColumns("id").where().eq("messageID", new SelectArg(message.getId()));
		DeleteBuilder<CCCPComponent, Integer> components = dh.getCCCPComponentDAO().deleteBuilder();
		components.where().in("layoutID", layoutIds);
		components.delete();
		DeleteBuilder<CCCPLayout, Integer> layouts = dh.getCCCPLayoutDAO().deleteBuilder();
		layouts.where().eq("messageID", new SelectArg(message.getId()));
		layouts.delete();
		DeleteBuilder<CCCPMessage, Integer> messages = dh.getCCCPMessageDAO().deleteBuilder();
		messages.where().eq("id", new SelectArg(message.getId()));
		messages.delete();
	}
}

/*
 * Persists the signed-in user's chat messages and reads them back for chat screens, converting
 * between MessageObj and the stored LocalMessageObj through LocalMessageObjConverter. Every query
 * uses the DAO from BaseApplication.getUserDaoSession(), which is looked up again on each call
 * rather than held in a field. Paging reads come in pairs: a native method builds the query and
 * returns rows, and a MessageObj method converts them and drops any that convert to null. Send
 * state is tracked by TempID. A row is first stored under its TempID, then either marked
 * successful, which swaps in the server Id and Date, or marked failed. Most methods time
 * themselves and log the cost through LogUtil2.logError.
 */
package com.zenvolio.core.database.handler;

import android.database.Cursor;

import de.greenrobot.dao.query.QueryBuilder;

import com.zenvolio.core.BaseApplication;
import com.zenvolio.core.chat.bean.MessageObj;
import com.zenvolio.core.chat.service2.ChatManager;
import com.zenvolio.core.database.bean.LocalMessageObj;
import com.zenvolio.core.database.dao.LocalMessageObjDao;
import com.zenvolio.core.util.LogUtil2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers over the per-user message table. Most lookups are scoped by Cid (passed in as
 * dbName, the channel id) and MyRoleId (passed in as channelId: callers give their own role id).
 * Errors are printed and swallowed, so callers get null, an empty list or
 * zero instead of an exception.
 */
public class MessageHelper {

	/**
	 * 保存一条消息到数据库
	 */
	public static void saveMessageObj(final MessageObj messageObj) {
		long startTime = System.currentTimeMillis();
		// A null messageObj skips both conversion and insert, but the timing line below is still
		// logged.
		if (messageObj != null) {
			LocalMessageObj message = LocalMessageObjConverter
					.toLocalMessageObj(messageObj);

			try {
				saveNativeMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LogUtil2.logError("MessageHandler",
				"saveMessage(MessageObj) cost time "
						+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * 保存消息列表到数据库
	 */
	public static void saveMessages(final List<MessageObj> messageObjList) {
		// Null or empty input does nothing. The input is converted into a new list, so the
		// duplicate pruning in saveNativeMessageList removes entries from that copy, not from the
		// caller's list.
		if (messageObjList != null && messageObjList.size() > 0) {
			List<LocalMessageObj> messageList = new ArrayList<LocalMessageObj>();
			for (MessageObj messageObj : messageObjList) {
				messageList.add(LocalMessageObjConverter
						.toLocalMessageObj(messageObj));
			}
			saveNativeMessageList(messageList);
		}
	}

	/**
	 * Hands the newest row to the converter as it is, which is null when the channel has no rows
	 * or the query fails.
	 */
	public static MessageObj getLatestMessageObj(long channelId, String dbName) {
		LocalMessageObj msgObj = getLatestLocalMessage(channelId, dbName);
		return LocalMessageObjConverter.toMessageObj(msgObj);
	}

	/**
	 * 获取最新的一条消息
	 */
	public static LocalMessageObj getLatestLocalMessage(long channelId,
			String dbName) {
		LocalMessageObj message = null;
		try {
			long startTime = System.currentTimeMillis();
			// "Newest" means the highest Id, not the highest AutoID. limit(1) stops unique() from
			// throwing when several rows match, and null comes back when no row matches or the
			// query fails.
			message = BaseApplication.getUserDaoSession()
					.getLocalMessageObjDao()
					.queryBuilder()
					.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
							LocalMessageObjDao.Properties.MyRoleId.eq(channelId))
					.orderDesc(LocalMessageObjDao.Properties.Id).limit(1).unique();
			LogUtil2.logError(
					"MessageHandler",
					"getLatestLocalMessageObjByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/**
	 * Returns the newest limit rows in ascending order, or null when the query throws. A serverID
	 * of -1 means no Id ceiling and no AutoID filter. Any other value requires Id at most serverID
	 * and an AutoID contained in messageIDList.
	 */
	public static List<LocalMessageObj> getNativeMessageListByChannelId(
			long channelId, String dbName, long serverID, int limit,
			List<Long> messageIDList) {
		List<LocalMessageObj> messageList = null;
		try {
			long startTime = System.currentTimeMillis();
			// Sorting descending by Id, then AutoID, before the limit picks the newest rows. For
			// example, 50 matching rows with limit 20 select the 20 highest.
			QueryBuilder<LocalMessageObj> builder = BaseApplication.getUserDaoSession()
					.getLocalMessageObjDao().queryBuilder().limit(limit)
					.orderDesc(LocalMessageObjDao.Properties.Id,
							LocalMessageObjDao.Properties.AutoID);
			if (serverID == -1) {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId));
			} else {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
						LocalMessageObjDao.Properties.Id.le(serverID),
						LocalMessageObjDao.Properties.AutoID.in(messageIDList));
			}
			messageList = builder.list();
			// Reversing returns the page oldest-first, so the 20 rows in that example run from the
			// 20th newest up to the newest.
			Collections.reverse(messageList);
			LogUtil2.logError("MessageHandler", "size is "+messageList.size());
			LogUtil2.logError(
					"MessageHandler",
					"getNativeMessageObjListByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			// On failure messageList stays null, so callers must check for it.
			e.printStackTrace();
		}
		return messageList;
	}

	/**
	 * Never returns null. A failed or empty search gives an empty list, and rows the converter
	 * turns into null are dropped.
	 */
	public static List<MessageObj> searchMessageListByChannelId(long channelId,
			String dbName, long serverID) {
		long startTime = System.currentTimeMillis();
		List<LocalMessageObj> localMessageObjList = searchNativeMessageListByChannelId(
				channelId, dbName, serverID);
		List<MessageObj> messageObjList = new ArrayList<MessageObj>();
		if (localMessageObjList != null && localMessageObjList.size() > 0) {
			for (LocalMessageObj localMessageObj : localMessageObjList) {
				MessageObj temp = LocalMessageObjConverter
						.toMessageObj(localMessageObj);
				if (temp != null) {
					messageObjList.add(temp);
				}
			}
		}

		LogUtil2.logError("MessageHandler",
				"searchMessageObjListByChannelId() cost time "
						+ (System.currentTimeMillis() - startTime));
		return messageObjList;
	}

	public static List<LocalMessageObj> searchNativeMessageListByChannelId(
			long channelId, String dbName, long serverID) {
		List<LocalMessageObj> messageList = null;
		try {
			long startTime = System.currentTimeMillis();
			// Ascending AutoID with limit 10 reads forward. With contiguous AutoIDs 1 to 200 and
			// serverID 100 the result is 100 to 109, because ge includes serverID itself. With -1
			// it is the ten lowest AutoIDs of the chat.
			QueryBuilder<LocalMessageObj> builder = BaseApplication.getUserDaoSession()
					.getLocalMessageObjDao().queryBuilder().limit(10)
					.orderAsc(LocalMessageObjDao.Properties.AutoID);
			if (serverID == -1) {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId));
			} else {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
						LocalMessageObjDao.Properties.AutoID.ge(serverID));
			}
			// No reversal is needed here, unlike the other paging queries, because the sort is
			// already ascending.
			messageList = builder.list();
			LogUtil2.logError(
					"MessageHandler",
					"searchNativeMessgeObjListByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageList;
	}

	public static boolean isMessageExpired(long currentCompareTime,
			String dbName, long channelId) {
		MessageObj lastMessage = getLatestMessageObj(channelId, dbName);
		// A chat with no stored message counts as expired.
		if (lastMessage == null) {
			return true;
		} else {
			long lastMessageCompareTime = lastMessage.date;
			// Worked case: currentCompareTime 1,000,000 and a last Date of 820,000 give exactly
			// 180,000 ms, which is not greater than the limit, so the result is false. A last Date
			// of 819,999 gives true. A last Date later than currentCompareTime makes the
			// difference negative, which is also false.
			long difference = currentCompareTime - lastMessageCompareTime;

			// expired after three minutes
			if (difference > 180000L) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * A null message is skipped but the timing is still logged. Insert failures are printed and
	 * swallowed, so the caller cannot tell that the row was not stored.
	 */
	public static void saveNativeMessage(LocalMessageObj message) {
		try {
			long startTime = System.currentTimeMillis();
			if (message != null) {
				LocalMessageObjDao messageDao = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao();
				messageDao.insert(message);
			}
			LogUtil2.logError("MessageHandler",
					"saveMessage(LocalMessageObj) cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveNativeMessageList(List<LocalMessageObj> messageList) {
		try {
			long startTime = System.currentTimeMillis();
			if (messageList != null && messageList.size() > 0) {
				// Removes later entries whose getId() matches an earlier one and keeps the first,
				// so ids 5, 7, 5 leave 5, 7. This mutates the list passed in. Null entries are
				// passed over by the check and remain in the list. Because ArrayList.contains is a
				// linear scan, the pruning grows quadratically with list size.
				List<Long> filter = new ArrayList<Long>();
				for (Iterator<LocalMessageObj> it = messageList.iterator(); it
						.hasNext();) {
					LocalMessageObj localMessageObj = it.next();
					if (localMessageObj != null) {
						if (filter.contains(localMessageObj.getId())) {
							it.remove();
							continue;
						} else {
							filter.add(localMessageObj.getId());
						}
					}
				}
				LocalMessageObjDao messageDao = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao();
					// All remaining rows are inserted in one transaction, so if one insert throws,
					// none of them is kept and the error is swallowed below.
					messageDao.insertInTx(messageList);
			}
			LogUtil2.logError("MessageHandler",
					"saveMessageList() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Scoped by both Cid and MyRoleId, so the same channel id under another dbName is left alone.
	 */
	public static void clearMessageChatByChannelId(long channelId, String dbName) {
		try {
			long startTime = System.currentTimeMillis();
			// executeDeleteWithoutDetachingEntities removes rows in SQL only. Entities the session
			// already holds in its identity scope stay cached, so a later load by key may still
			// return a deleted message.
			BaseApplication.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
					.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
							LocalMessageObjDao.Properties.MyRoleId
									.eq(channelId)).buildDelete().executeDeleteWithoutDetachingEntities();
			LogUtil2.logError(
					"MessageHandler",
					"clearMessageChatByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void deleteMessages() {
		try {
			long startTime = System.currentTimeMillis();
			// Clears the whole message table of this user session, across every Cid and channel,
			// with no filter.
			BaseApplication.getUserDaoSession().getLocalMessageObjDao().deleteAll();
			LogUtil2.logError(
					"MessageHandler",
					"deleteMessages() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same converting wrapper as searchMessageListByChannelId, applied to the paged read; the
	 * result is never null.
	 */
	public static List<MessageObj> getMessageListByChannelId(long channelId,
			String dbName, long serverID, int limit, List<Long> messageIDList) {
		long startTime = System.currentTimeMillis();
		List<LocalMessageObj> localMessageObjList = getNativeMessageListByChannelId(
				channelId, dbName, serverID, limit,messageIDList);
		List<MessageObj> MessageObjList = new ArrayList<MessageObj>();
		if (localMessageObjList != null && localMessageObjList.size() > 0) {
			for (LocalMessageObj localMessageObj : localMessageObjList) {
				MessageObj temp = LocalMessageObjConverter
						.toMessageObj(localMessageObj);
				if (temp != null) {
					MessageObjList.add(temp);
				}
			}
		}
		LogUtil2.logError("MessageHandler",
				"getMessageObjListByChannelId() cost time "
						+ (System.currentTimeMillis() - startTime));
		return MessageObjList;
	}

	/**
	 * The autoId argument is compared with the TempID column, both in the latest-message check and
	 * in the delete. The conversation preview is adjusted first. The delete then runs whether or
	 * not the target was the latest message.
	 */
	public static void deleteMessageObjById(long channelId, String dbName,
			long autoId, long timeLastMessage) {
		try {
			long startTime = System.currentTimeMillis();
			// The two newest rows by Id, then AutoID, excluding Type 9, show whether the target is
			// the newest counted message and which row would take its place.
			List<LocalMessageObj> list = BaseApplication.getUserDaoSession().getLocalMessageObjDao()
					.queryBuilder()
					.orderDesc(LocalMessageObjDao.Properties.Id,
							LocalMessageObjDao.Properties.AutoID)
					.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
							LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
							LocalMessageObjDao.Properties.Type.notEq(9))
					.limit(2).list();
			// An empty result, or a newest row with a different TempID, leaves the conversation
			// untouched.
			if (list != null && list.size()>0){
				if(list.get(0).getTempID()==autoId){
					// With a second row, the conversation's latest info is rewritten from it: its
					// time, its summary from ChatManager.getMessageSummary, and its type.
					if (list.size()==2) {
						LocalMessageObj messageObjNew =list.get(1);
						ConversationHandler.updateConversationLatestInfo2(channelId,
								dbName, messageObjNew.getTime(), ChatManager.getMessageSummary(LocalMessageObjConverter
										.toMessageObj(messageObjNew)), messageObjNew.getType(), 0, false,
								null,timeLastMessage);
					} else {
						// With no other row, the conversation's latest message text is set to an
						// empty string.
						ConversationHandler.updateConversationLatestMsg(timeLastMessage,dbName, "", 1);
					}
				}
			}

			// Every row with this TempID in this Cid and MyRoleId is removed, not just one.
			BaseApplication.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
					.where(LocalMessageObjDao.Properties.TempID.eq(autoId),
							LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
							LocalMessageObjDao.Properties.MyRoleId.eq(channelId))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			LogUtil2.logError(
					"MessageHandler",
					"deleteMessageObjById() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches rows by the sender RoleID alone, across every Cid and channel. Rows are changed in memory and
	 * then handed back to the DAO as one list.
	 */
	public static void updateMsgSenderAvatar(long senderId, String nickName,
			String avatarUrl) {
		try {
			long startTime = System.currentTimeMillis();

			LocalMessageObjDao messageDao = BaseApplication
					.getUserDaoSession().getLocalMessageObjDao();

			// Only the 100 highest-Id rows from this sender change. Older rows keep their previous
			// avatar and nickname.
			List<LocalMessageObj> messageList = messageDao.queryBuilder()
					.where(LocalMessageObjDao.Properties.RoleID.eq(senderId))
					.limit(100).orderDesc(LocalMessageObjDao.Properties.Id).list();
			for (LocalMessageObj message : messageList) {
				message.setAvatar(avatarUrl);
				message.setNick_name(nickName);
			}
			// One transaction writes every changed row back by its key.
			messageDao.updateInTx(messageList);
			LogUtil2.logError(
					"MessageHandler",
					"updateMsgSenderAvatar() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up by TempID alone, with no Cid or MyRoleId scope, and zero skips the lookup entirely.
	 */
	public static void updateMessageSendFailure(long messageDate) {
		long startTime = System.currentTimeMillis();
		try {
			if (messageDate != 0) {
				LocalMessageObj localMessageObj = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
						.where(LocalMessageObjDao.Properties.TempID
								.eq(messageDate)).limit(1).unique();
				// The row is marked failed only if its Date still equals the TempID passed in.
				// Example: a row saved with TempID 5000 and Date 5000 is marked failed for 5000.
				// Once updateMessageStateToSendSuccess has stored a different Date, the same call
				// logs the null-row message and leaves the row untouched.
				if (localMessageObj != null
						&& messageDate == localMessageObj.getDate()) {
					localMessageObj.setIsShowFailureIcon(true);
					localMessageObj.setIsSendingSuccess(false);

					LocalMessageObjDao messageDao = BaseApplication
							.getUserDaoSession().getLocalMessageObjDao();

					messageDao.update(localMessageObj);
				} else {
					LogUtil2.logError("MessageHandler","updateMessageSendFailure()--> localMessageObj is null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError(
				"MessageHandler",
				"updateMessageSendFailure() cost time "
						+ (System.currentTimeMillis() - startTime));
	}

	/**
	 * Unlike updateMessageSendFailure, zero is looked up like any other value and Date is not
	 * compared. The row is therefore marked failed even after a server Id and Date were stored.
	 */
	public static void updateMessageStateByMessageDate(long messageTime) {
		try {
			long startTime = System.currentTimeMillis();
			QueryBuilder<LocalMessageObj> queryBuilder = BaseApplication
					.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
					.where(LocalMessageObjDao.Properties.TempID
							.eq(messageTime));
			QueryBuilder<LocalMessageObj> query = queryBuilder.limit(1);
			LocalMessageObj localMessageObj = query.unique();
			if (localMessageObj != null) {
				localMessageObj.setIsShowFailureIcon(true);
				localMessageObj.setIsSendingSuccess(false);

				LocalMessageObjDao messageDao = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao();
				messageDao.update(localMessageObj);
			} else {
				LogUtil2.logError("MessageHandler",
						"updateMessageStateByMessageDate()--> localMessageObj is null");
			}
			LogUtil2.logError(
					"MessageHandler",
					"updateMessageStateByMessageDate() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将用户发送的消息状态更改为发送成功
	 */
	public static void updateMessageStateToSendSuccess(MessageObj messageObj) {
		// startTime is read outside the try, so the timing line is logged even when a null
		// messageObj or content throws inside it.
		long startTime = System.currentTimeMillis();
		try {
			// isSendingSuccess is a Boolean. Null or false leaves the row alone, and only TRUE
			// goes on to the update.
			if (messageObj.content.body.isSendingSuccess != null
					&& messageObj.content.body.isSendingSuccess) {
				// Scoped by TempID and Cid, whereas the failure paths match on TempID alone.
				LocalMessageObj localMessageObj = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
						.where(LocalMessageObjDao.Properties.TempID
								.eq(messageObj.content.tempID),
								LocalMessageObjDao.Properties.Cid.eq((Object) messageObj.content.cid))
						.limit(1).unique();
				if (localMessageObj != null) {
					// The temporary row takes the server's Id and Date. Id-ordered reads such as
					// getLatestLocalMessage then place it by the server value.
					localMessageObj.setId(messageObj.id);
					localMessageObj.setDate(messageObj.date);
					localMessageObj.setIsSendingSuccess(true);
					localMessageObj.setIsShowFailureIcon(false);

					LocalMessageObjDao messageDao = BaseApplication
							.getUserDaoSession().getLocalMessageObjDao();
					messageDao.update(localMessageObj);
				} else {
					LogUtil2.logError("MessageHandler",
							"updateMessageStateToSendSuccess()--> localMessageObj is null");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil2.logError(
				"MessageHandler",
				"updateMessageStateToSendSuccess() cost time "
						+ (System.currentTimeMillis() - startTime));
	}

	public static List<MessageObj> searchUpMessageListByChannelId(
			long channelId, String dbName, long serverID) {
		// The list is created before the try, so a failure partway through conversion returns the
		// rows converted so far rather than null.
		List<MessageObj> messageObjList = new ArrayList<MessageObj>();
		try {
			long startTime = System.currentTimeMillis();
			List<LocalMessageObj> localMessageObjList = searchUpNativeMessageListByChannelId(
					channelId, dbName, serverID);
			if (localMessageObjList != null && localMessageObjList.size() > 0) {
				for (LocalMessageObj localMessageObj : localMessageObjList) {
					MessageObj temp = LocalMessageObjConverter
							.toMessageObj(localMessageObj);
					if (temp != null) {
						messageObjList.add(temp);
					}
				}
			}
			LogUtil2.logError(
					"MessageHandler",
					"searchUpMessageObjListByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageObjList;
	}

	/**
	 * Overwrites all four media URLs with the incoming values, including any that are null. It
	 * updates the first row with that TempID in any chat.
	 */
	public static void updateMessageUrl(final MessageObj messageObj) {
		try {
			if (messageObj != null) {
				long startTime = System.currentTimeMillis();
				LocalMessageObj message = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
						.where(LocalMessageObjDao.Properties.TempID
								.eq(messageObj.content.tempID)).limit(1).unique();
				if (message != null) {
					message.setImageUrl(messageObj.content.body.imageUrl);
					message.setVoiceUrl(messageObj.content.body.voiceUrl);
					message.setVideoImageUrl(messageObj.content.body.videoImageUrl);
					message.setVideoUrl(messageObj.content.body.videoUrl);
					BaseApplication.getUserDaoSession().getLocalMessageObjDao().update(message);
				} else {
					LogUtil2.logError("MessageHandler",
							"updateMessageUrl()--> localMessageObj is null");
				}
				LogUtil2.logError(
						"MessageHandler",
						"updateMessageUrl() cost time "
								+ (System.currentTimeMillis() - startTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads backward: it takes the ten highest AutoIDs below serverID, then reverses them. With
	 * contiguous AutoIDs 1 to 200 and serverID 100 the result is 90 to 99, oldest first. Because
	 * lt excludes serverID, this page and the one from searchNativeMessageListByChannelId do not
	 * overlap. A serverID of -1 gives the ten highest AutoIDs in the chat.
	 */
	public static List<LocalMessageObj> searchUpNativeMessageListByChannelId(
			long channelId, String dbName, long serverID) {
		List<LocalMessageObj> localMessageObjList = null;
		try {
			long startTime = System.currentTimeMillis();
			QueryBuilder<LocalMessageObj> builder = BaseApplication.getUserDaoSession()
					.getLocalMessageObjDao().queryBuilder()
					.limit(10).orderDesc(LocalMessageObjDao.Properties.AutoID);
			if (serverID == -1) {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId));
			} else {
				builder.where(LocalMessageObjDao.Properties.Cid.eq((Object) dbName),
						LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
						LocalMessageObjDao.Properties.AutoID.lt(serverID));
			}
			localMessageObjList = builder.list();
			Collections.reverse(localMessageObjList);
			LogUtil2.logError(
					"MessageHandler",
					"searchUpNativeMessgeObjListByChannelId() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localMessageObjList;
	}

	/**
	 * Finds the row by primary key using messageObj.autoID, whereas updateMessageRead finds it by
	 * TempID. A missing row is ignored without a log line.
	 */
	public static void readMessageObj(final MessageObj messageObj) {
		if (messageObj != null) {
			try {
				long startTime = System.currentTimeMillis();
				LocalMessageObj message = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao().load(messageObj.autoID);
				if (message != null) {
					message.setIsUnRead(false);
					BaseApplication.getUserDaoSession().getLocalMessageObjDao().update(message);
				}
				LogUtil2.logError("MessageHandler",
						"readMessageObj() cost time "
								+ (System.currentTimeMillis() - startTime));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public static void updateMessageRead(final MessageObj messageObj) {
		try {
			if (messageObj != null) {
				long startTime = System.currentTimeMillis();
				LocalMessageObj message = BaseApplication
						.getUserDaoSession().getLocalMessageObjDao().queryBuilder()
						.where(LocalMessageObjDao.Properties.TempID
								.eq(messageObj.content.tempID)).limit(1).unique();
				// Matches by TempID alone across all chats and clears only the unread flag.
				if (message != null) {
					message.setIsUnRead(false);
					BaseApplication.getUserDaoSession().getLocalMessageObjDao().update(message);
				} else {
					LogUtil2.logError("MessageHandler",
							"updateMessageRead()--> localMessageObj is null");
				}
				LogUtil2.logError(
						"MessageHandler",
						"updateMessageRead() cost time "
								+ (System.currentTimeMillis() - startTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null; rows the converter turns into null are dropped.
	 */
	public static List<MessageObj> getMessageListByChannelIdAndKeyWords(
			long channelId, String dbName, String keyWords) {
		long startTime = System.currentTimeMillis();
		List<LocalMessageObj> localMessageObjList = searchNativeMessagesByKeyWords(
				channelId, dbName, keyWords);

		List<MessageObj> MessageObjList = new ArrayList<MessageObj>();

		if (localMessageObjList != null && localMessageObjList.size() > 0) {
			for (LocalMessageObj localMessageObj : localMessageObjList) {
				MessageObj temp = LocalMessageObjConverter
						.toMessageObj(localMessageObj);
				if (temp != null) {
					MessageObjList.add(temp);
				}
			}
		}
		LogUtil2.logError(
				"MessageHandler",
				"getMessageObjListByChannelIdAndKeyWords() cost time "
						+ (System.currentTimeMillis() - startTime));
		return MessageObjList;
	}

	public static List<LocalMessageObj> searchNativeMessagesByKeyWords(
			long channelId, String dbName, String keyWords) {
		List<LocalMessageObj> searchMessages = null;
		try {
			long startTime = System.currentTimeMillis();
			LocalMessageObjDao messageDao = BaseApplication
					.getUserDaoSession().getLocalMessageObjDao();
			// Wrapping keyWords in % matches it anywhere in Text. A % or _ in keyWords acts as a
			// wildcard, a null keyWords becomes the literal text null, and SQLite's LIKE ignores
			// ASCII case. No limit or order is set, and Type 9 rows are left out.
			searchMessages = messageDao
					.queryBuilder()
					.where(LocalMessageObjDao.Properties.Cid
							.eq((Object) dbName),
							LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
							LocalMessageObjDao.Properties.Text.like("%" + keyWords + "%"),
							LocalMessageObjDao.Properties.Type.notEq(9))
					.list();
			LogUtil2.logError(
					"MessageHandler",
					"getNativeMessgeObjListByChannelIdAndKeyWords() cost time "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return searchMessages;
	}

	/**
	 * Returns which of the given values exist in the Id column. Each appears once because the
	 * query is DISTINCT, in the order SQLite returns them. The values in messageDateList are
	 * compared with Id.
	 */
	public static List<Long> getMessageIdList2(List<Long> messageDateList) {
		long startTime = System.currentTimeMillis();
		List<Long> messageIdList = new ArrayList<Long>();
		Cursor cursor = null;
		try {
			String selection = LocalMessageObjDao.Properties.Id.columnName + " IN "
					+ buildIdInClause(messageDateList);
			// The raw database query skips the DAO, so no entities are built and only the Id
			// column is read.
			cursor = BaseApplication.getUserDaoSession().getDatabase().query(true,
					BaseApplication.getUserDaoSession().getLocalMessageObjDao().getTablename(),
					new String[] { LocalMessageObjDao.Properties.Id.columnName }, selection, null, null, null, null,
					null);
			if (cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(cursor
							.getColumnIndex(LocalMessageObjDao.Properties.Id.columnName));
					messageIdList.add(id);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// On failure the list keeps any ids read before the error.
			e.printStackTrace();
		} finally {
			// Closing here covers both the success path and the failure path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		LogUtil2.logError(
				"MessageHandler",
				"getMessageIdList() cost time "
						+ (System.currentTimeMillis() - startTime));
		LogUtil2.logError("MessageHandler",
				"getMessageIdList() size is  -->" + messageIdList.size());
		return messageIdList;
	}

	/**
	 * Joins the values with commas inside parentheses: 3, 8, 12 gives (3,8,12), and an empty list
	 * gives ().
	 */
	private static String buildIdInClause(List<Long> messageIdList) {
		StringBuilder inString = new StringBuilder();
		inString.append("(");
		int length = messageIdList.size();
		for (int i = 0; i < length; i++) {
			inString.append(messageIdList.get(i));
			if (i < length - 1) {
				inString.append(",");
			}
		}
		inString.append(")");
		return inString.toString();
	}

	/**
	 * The conditions are MyRoleId, Cid, a Type condition with 9 and a sender RoleID condition with
	 * channelId. IsUnRead is not among them. 0 is returned both for no match and on failure. The
	 * long count is narrowed to int.
	 */
	public static int getUnReadMessageCount(long channelId, String dbName) {
		// channelId feeds both the MyRoleId match and the RoleID exclusion, so rows whose sender
		// RoleID equals that same value are not counted.
		int size = 0;
		try {
			long startTime = System.currentTimeMillis();
			LocalMessageObjDao messageDao = BaseApplication
					.getUserDaoSession().getLocalMessageObjDao();

			size = (int) messageDao
					.queryBuilder()
					.where(LocalMessageObjDao.Properties.MyRoleId.eq(channelId),
							LocalMessageObjDao.Properties.Cid
									.eq((Object) dbName),
							LocalMessageObjDao.Properties.Type
									.notEq(9),
							LocalMessageObjDao.Properties.RoleID.notEq(channelId))
					.count();
			LogUtil2.logError(
					"MessageHandler",
					"getUnReadMessageCount() cost time "
							+ (System.currentTimeMillis() - startTime));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	// Names the chat screens call; each delegates to the method that does the job.

	public static void saveMessage(MessageObj messageObj) {
		saveMessageObj(messageObj);
	}

	/**
	 * Changes only the four media URLs, via updateMessageUrl; no other field is written.
	 */
	public static void updateMessage(MessageObj messageObj) {
		updateMessageUrl(messageObj);
	}

	/**
	 * Upload failed before the server confirmed the message (its Date is still its TempID).
	 */
	public static void markFailed(long tempID) {
		updateMessageSendFailure(tempID);
	}

	/**
	 * The server refused the send: the row is marked failed whatever its Date.
	 */
	public static void markRejected(long tempID) {
		updateMessageStateByMessageDate(tempID);
	}

	public static void clearMessageChatByChannelId2(long channelId, String dbName) {
		clearMessageChatByChannelId(channelId, dbName);
	}

	public static int getUnReadMessageCount2(long channelId, String dbName) {
		return getUnReadMessageCount(channelId, dbName);
	}
}

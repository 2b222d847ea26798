/*
 * Routes incoming XMPP traffic into the app. Background threads attach chat, file-transfer and
 * roster listeners to the connection that SE holds, and each event is posted to a private Handler,
 * so handling runs on that handler's looper thread rather than on Smack's. For chat messages,
 * exclMessage parses the JSON body and decides whether it belongs to the open one-to-one chat, the
 * open group chat or neither. It then stores the message through ChatCache and signals the main
 * handler and, for unseen messages, the notify handler; a handler that was never set just drops
 * its signal.
 */
package com.garnetor.service;

import android.os.Handler;
import android.os.Message;

import com.garnetor.common.Common;
import com.garnetor.dbutils.ChatCache;
import com.garnetor.dbutils.StringUtil;
import com.garnetor.entity.ChatUserMsg;
import com.garnetor.jinblog.GroupChat;
import com.garnetor.jinblog.OpenFireChat;
import com.garnetor.jinblog.ui.oa.GroupList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于统一控制转发消息
 */
public class CO {
	/**
	 * 负责自身实例的唯一性保持
	 */
	private static CO co = null;
	/**
	 * 来自Mainhandler
	 */
	private Handler co2MainHandler;
	/**
	 * Receives what-111 messages carrying a ChatUserMsg for messages the user has not seen; see
	 * sendNotify.
	 */
	private Handler notifyHandler;

	private CO() {
	}

	/**
	 * Lazily creates the one instance on the first call. The handler field is built during
	 * construction with Handler's no-argument constructor, so the first call must come from a
	 * thread that has a Looper, and exclMessage later runs on that thread.
	 */
	public static CO getInstance() {
		if (co == null) {
			co = new CO();
		}
		return co;
	}

	public void setMainHandler(Handler handler) {
		this.co2MainHandler = handler;
	}

	public Handler getMainHandler() {
		return this.co2MainHandler;
	}

	public void setNotifyHandler(Handler handler) {
		this.notifyHandler = handler;
	}

	public Handler getNotifyHandler() {
		return this.notifyHandler;
	}

	/**
	 * 消息通知处理
	 */
	public void messListener() {
		// Runs on a new thread because SE.getCon may open the network connection when none is
		// connected.
		new Thread(new Runnable() {
			public void run() {
				XMPPConnection con = SE.getInstance().getCon();
				ChatManager cm = con.getChatManager();
				cm.addChatListener(new ChatManagerListener() {
					public void chatCreated(Chat chat, boolean createdLocally) {
						// every chat gets it: a reply comes in on the chat that this side opened to send, when there is one
						chat.addMessageListener(new MessageListener() {

							public void processMessage(Chat chat,
									org.jivesoftware.smack.packet.Message m) {
								// Packs the chat and the Smack message as a two-element array;
								// exclMessage reads the message from index 1.
								Object[] cm = new Object[] { chat, m };
								// Hands off from Smack's listener thread to this class's handler
								// thread with what 1, which the handler passes to exclMessage.
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = cm;
								// 调用发送消息方法
								msg.sendToTarget();
							}

						});
					}
				});
			}
		}).start();
	}

	// 接受文件线程
	public void fileListener() {
		new Thread(new Runnable() {
			public void run() {
				XMPPConnection con = SE.getInstance().getCon();// 获得连接
				// A new manager is built over the current connection; its listener forwards each
				// incoming request as what 2, with the request as obj.
				FileTransferManager fileTransferManager = new FileTransferManager(
						con); // 用来发送和接受文件的管理类
				fileTransferManager
						.addFileTransferListener(new FileTransferListener() {
							public void fileTransferRequest(
									FileTransferRequest fRequest) {
								// 调用发送消息方法
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.obj = fRequest;
								msg.sendToTarget();
							}
						});
			}
		}).start();
	}

	/**
	 * 从服务器拉取在线用户信息线程
	 */
	public void getUserList() {
		new Thread(new Runnable() {
			public void run() {
				try {
					XMPPConnection con = SE.getInstance().getCon();// 获得连接
					Roster roster = con.getRoster();
					Collection<RosterGroup> rgs = roster.getGroups();
					// Flattens every group's entries into one list of maps keyed userName and
					// userId; an entry in two groups appears twice, and entries in no group are
					// left out.
					ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
					HashMap<String, Object> map;
					for (RosterGroup rg : rgs) {
						Collection<RosterEntry> res = rg.getEntries();
						for (RosterEntry re : res) {
							map = new HashMap<String, Object>();
							map.put("userName", re.getName());
							map.put("userId", re.getUser());
							listItem.add(map);
						}
					}

					// 调用发送消息方法
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = listItem;
					msg.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 消息后续处理类
	 * 
	 * @param objs
	 */
	private void exclMessage(Object[] objs) throws JSONException {
		// Index 1 holds the Smack message that messListener put there; only messages of type chat
		// are processed, and the rest are ignored.
		org.jivesoftware.smack.packet.Message m = (org.jivesoftware.smack.packet.Message) objs[1];

		if (m.getType() == org.jivesoftware.smack.packet.Message.Type.chat) {
			String cu = SE.getInstance().getCu();

			// For a sender of alice@host/jinBlog, from becomes alice@host, which is compared with
			// SE's current chat partner, and toUserId becomes alice, the key for stored history.
			String from = m.getFrom().split("/")[0];

			// 用于接收者查找聊天记录，这里用的是发送者uid
			String toUserId = m.getFrom().split("@")[0];
			ChatCache chatCache = new ChatCache();
			ChatUserMsg chatUserMsg = new ChatUserMsg();
			// The body must be a JSON object with Type and Message strings; otherwise a
			// JSONException leaves the method before anything is stored, and the handler prints
			// it.
			JSONObject obj = new JSONObject(m.getBody());
			chatUserMsg.setType(obj.getString("Type"));
			chatUserMsg.setMessage(obj.getString("Message"));
			chatUserMsg.setUserId(Common.USER.getUserName());
			chatUserMsg.setToUserId(toUserId);
			// 非自己发送
			chatUserMsg.setIsSend(0);
			// 获取时间
			chatUserMsg.setTime(Common.getTimeNow());
			// 添加好友
			if (chatUserMsg.getType().equals("AddFriend")) {
				chatCache.setChat(chatUserMsg);
				// Signals 1 to the main handler for friend-list changes; ReAddFriend sends the
				// same signal but stores nothing.
				sendMessage(1);
			}
			// 重新添加好友
			else if (chatUserMsg.getType().equals("ReAddFriend")) {
				sendMessage(1);
			}
			// 删除好友
			else if (chatUserMsg.getType().equals("DelFriend")) {
				// Removes the stored conversation between the current user and the sender before
				// signalling 0.
				chatCache.delSomeBodyChat(Common.USER.getUserName(), toUserId);
				sendMessage(0);
			}
			// 群聊
			else if (StringUtil.containsAny(chatUserMsg.getType(), "room")) {
				// Room messages must also carry an integer GroupId.
				chatUserMsg.setGroupId(obj.getInt("GroupId"));
				// 当前正在查看该群聊
				if (chatUserMsg.getGroupId() == SE.getInstance().getGroupId()) {
					GroupChat ca = (GroupChat) SE.getInstance()
							.getChatActivity();
					if (ca != null) {
						chatUserMsg.setIsRead(1);
						// With the group open, quit_room and room_Del go to the activity's own
						// handlers; any other room type is appended to the visible conversation as
						// read.
						if (chatUserMsg.getType().equals("quit_room")) {
							ca.quiteRoom();
						} else if (chatUserMsg.getType().equals("room_Del")) {
							// 更新下用户列表
							ca.getGroupUser();
							ca.iDeletedByHost(chatUserMsg.getMessage());
						} else{
							ca.appMess(m.getBody(), false, 1);
						}
					}
				} else {
					GroupList groupList = SE.getInstance().getGroupList();
					chatUserMsg.setIsRead(0);
					if (groupList != null) {
						// Membership changes only reload the group list and return early, so they
						// are neither stored nor signalled.
						if (chatUserMsg.getType().equals("create_room")||
								chatUserMsg.getType().equals("quit_room")||
								chatUserMsg.getType().equals("room_Del")) {
							groupList.getGroupList();
							return;
						} else {
							groupList.refershList();
							sendNotify(chatUserMsg);
							chatUserMsg.setIsRead(0);
						}
					} else {
						if (chatUserMsg.getType().equals("create_room")||
								chatUserMsg.getType().equals("quit_room")||
								chatUserMsg.getType().equals("room_Del")) {
							// With no group list on screen, membership changes are stored already
							// marked read and raise no notification, while ordinary messages do
							// notify.
							chatUserMsg.setIsRead(1);
						} else {
							sendNotify(chatUserMsg);
							chatUserMsg.setIsRead(0);
						}
					}
				}
				// Every room message not returned above is stored and signals 0.
				chatCache.setGroupChat(chatUserMsg);
				sendMessage(0);
			} else {
				// 当前正在与发送者聊天
				if (cu != null && cu.equals(from)) {
					OpenFireChat ca = (OpenFireChat) SE.getInstance()
							.getChatActivity();
					if (ca != null) {
						chatUserMsg.setIsRead(1);
						ca.appMess(m.getBody(), false, 1);
					}
				} else {
					// 发送通知栏消息
					chatUserMsg.setIsRead(0);
					// Otherwise the message stays unread and the notify handler is told.
					sendNotify(chatUserMsg);
				}
				chatCache.setChat(chatUserMsg);
				sendMessage(0);
			}
		}
	}

	/**
	 * 执行完成后，允许消息进入消息队列
	 * 
	 * @param type
	 */
	public void sendMessage(int type) {
		// Sends an empty message whose what is type; without a registered main handler the signal
		// is dropped.
		if (co2MainHandler != null)
			co2MainHandler.sendEmptyMessage(type);
	}

	/**
	 * 发送通知消息到通知处理方
	 * 
	 * @param chatUserMsg
	 */
	public void sendNotify(ChatUserMsg chatUserMsg) {
		if (notifyHandler != null) {
			// Uses what 111 with the ChatUserMsg as obj; nothing is sent before setNotifyHandler
			// has been called.
			Message m = notifyHandler
					.obtainMessage(111, chatUserMsg);
			notifyHandler.sendMessage(m);
		}
	}

	/**
	 * Bound to the Looper of the thread that constructed the instance; JSON errors from
	 * exclMessage are printed and the message is dropped.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					Object[] objs = (Object[]) msg.obj;
					CO.getInstance().exclMessage(objs);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}

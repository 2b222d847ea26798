/*
 * Holds the single XMPP connection and the app state that CO's routing reads: the current chat
 * partner, the open chat activity, the group list and the group id. getCon returns the connection
 * while it is connected, and otherwise builds and connects a new one with reconnection enabled. It
 * attaches a listener that logs out on a conflict error and, when reconnection fails, disconnects
 * and logs in again with the credentials in Common.USER. loginOpenfire authenticates, announces
 * presence and starts CO's message listener.
 */
package com.garnetor.service;

import android.app.Activity;

import com.garnetor.common.Common;
import com.garnetor.jinblog.ui.oa.GroupList;
import com.garnetor.common.ReqBakColation;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class SE {
	private Activity userActivity;
	private Activity chatActivity;
	private GroupList groupList;
	private XMPPConnection con;
	private String cu;
	private int groupId;
	
	static{
	// Class.forName loads and initialises ReconnectionManager, running its static initialiser
	// before any connection is built; a failure is only printed.
	try {  
        Class.forName("org.jivesoftware.smack.ReconnectionManager");  
    } catch (Exception e) {  
        e.printStackTrace();  
    }  
	}
	private static SE se = null;
	
	private SE(){}
	
	public static SE getInstance()
	{
		if(se == null)
		{
			se = new SE();
		}
		return se;
	}
	
	public XMPPConnection getCon(){
		// Falls back to the configured host and port whenever there is no connection or it has
		// dropped.
		return (this.con!=null&&this.con.isConnected())?this.con:getCon(com.garnetor.common.ReqBakColation.CHECK_URL,ReqBakColation.CHECK_PORT);
	}
	
    /** 
     * 创建一个xmpp链接 
     * @param host 
     * @param port 
     * @return 
     */  
	public XMPPConnection getCon(String host,int port){
		try {
			if (con == null|| !con.isConnected()) {
				//连接XMPP服务器  
				ConnectionConfiguration connConfig =  new ConnectionConfiguration(host, port, com.garnetor.common.ReqBakColation.CHECK_YU.substring(1));  
				// No presence is sent at connect; loginOpenfire sends an available presence only
				// after authentication succeeds.
				connConfig.setSendPresence(false);
				connConfig.setReconnectionAllowed(true);
				con = new XMPPConnection(connConfig);  
				con.connect();
				// The listener is attached only after a successful connect; on XMPPException the
				// method returns the new, unconnected object.
				if(con.isConnected())
					con.addConnectionListener(connectionListener);
			}
		} catch (XMPPException err) {
			err.printStackTrace();
		}
		return con;
	}
	
	public ConnectionListener connectionListener= new ConnectionListener(){
		@Override
		public void connectionClosed() {
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// String.valueOf turns a null message into "null", so the contains checks never
			// dereference null.
			String msg = String.valueOf(e.getMessage());
			if(msg.contains("conflict")){
				logOut();
			}else if(msg.contains("Connection timed out"))
			{}
		}

		@Override
		public void reconnectingIn(int seconds) {
			
		}

		@Override
		public void reconnectionFailed(Exception error) {
			// Disconnects the failed connection first, so the getCon call inside openfireLogin
			// builds and connects a new one.
			logOut();
			openfireLogin();
		}

		@Override
		public void reconnectionSuccessful() {
		}
	};
	
	//重连openfire
	private void openfireLogin(){
		// Runs only with a stored user name and password; the second getCon returns the connection
		// the first one made, if it connected.
		if(Common.USER.getUserName()!=null&&Common.USER.getRePassword()!=null){
		SE.getInstance().getCon();
		if(!SE.getInstance().getCon().isAuthenticated())
			loginOpenfire(Common.USER.getUserName(), Common.USER.getRePassword());
		}
	}
	
	/**
	 * 登陆openfire
	 * @param userName
	 * @param password
	 */
	public void loginOpenfire(String userName, String password){
		try {
			XMPPConnection con= SE.getInstance().getCon(com.garnetor.common.ReqBakColation.CHECK_URL, ReqBakColation.CHECK_PORT);
			// Logs in with resource jinBlog, so the full address ends in /jinBlog; CO strips this
			// part when matching senders.
			con.login(userName, password, "jinBlog");
			// If the connection is still not authenticated, the method calls itself with the same
			// credentials; exceptions from login end the attempt and are printed.
			if(con.isAuthenticated())
			{
				Presence presence = new Presence(Presence.Type.available); 
				con.sendPacket(presence);
				//管理消息
				CO.getInstance().messListener();
			}
			else if(!con.isAuthenticated())
				loginOpenfire(userName, password);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void logOut(){
		if(con!=null){
			// Removing the listener first keeps it from receiving events for this deliberate
			// disconnect.
			con.removeConnectionListener(connectionListener);
			con.disconnect();
		}
	}

	/**
	 * Bare address (user@host) of the open one-to-one partner; CO compares it with the sender's
	 * address without the resource.
	 */
	public String getCu() {
		return cu;
	}

	public void setCu(String cu) {
		this.cu = cu;
	}

	
	public void setUserActivity(Activity ua)
	{
		this.userActivity = ua;
	}
	
	public Activity getUserActivity()
	{
		return this.userActivity;
	}
	
	public Activity getChatActivity()
	{
		return this.chatActivity;
	}
	
	public void setChatActivity(Activity ca)
	{
		this.chatActivity = ca;
		this.groupId = 0;// GroupChat sets its group again right after
	}

	/**
	 * Group whose chat is on screen; CO compares each room message's GroupId with this value.
	 */
	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	
	public GroupList getGroupList(){
		return this.groupList;
	}
	
	public void setGroupList(GroupList ga){
		this.groupList = ga;
	}
}

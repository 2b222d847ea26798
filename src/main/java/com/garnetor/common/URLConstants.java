/*
 * Gathers the client's fixed strings in one place: remote addresses for update checks, the API
 * server and each regional site, format templates whose positional placeholders such as %1$s and
 * %2$s are filled by callers, broadcast action names, and absolute on-device image directories.
 * Every field is a compile-time constant except LOTTERY_HOST, which is read from a system property
 * at class initialization and falls back to its default when the property is unset. Because the
 * constants are inlined into the code that uses them, changing one means rebuilding its users.
 */
package com.garnetor.common;

/**
 * URL常量类
 */
public class URLConstants {

	//检查更新URL
	public static final String CHECK_UPDATE_URL = "http://wap.portal.example/wap/blog/xml/version.xml";

	//客户端升级URL
	public static final String CLIENT_UPDATE_URL = "http://wap.portal.example/Download/apk/jinblog.apk";

	//服务器地址
	public static final String SERVER_HOST = "172.17.20.83";
	/**
	 * Port paired with SERVER_HOST, whose string holds no port, unlike the LOTTERY_HOST default,
	 * which embeds one after a colon.
	 */
	public static final int SERVER_HOST_PORT = 9000;
	//抽奖服务器地址
	public static final String LOTTERY_HOST = System.getProperty("jinblog.lottery.host", "172.17.20.83:90");
	
	/**
	 * Written without a trailing slash, so a path appended to it must begin with "/".
	 */
	public static final String SERVER_WAP_HOST = "http://wap.portal.example";
	
	//各站点地址
	public static final String SERVER_HS_HOST="http://hs.portal-cn.example";
	/**
	 * Regional site bases, one per site code, all written without a trailing slash, like
	 * SERVER_WAP_HOST.
	 */
	public static final String SERVER_BL_HOST="http://bl.portal-cn.example";
	public static final String SERVER_BH_HOST="http://bh.portal-cn.example";
	public static final String SERVER_QZ_HOST="http://qz.portal-cn.example";
	public static final String SERVER_CX_HOST="http://cx.portal-cn.example";
	public static final String SERVER_BS_HOST="http://bs.portal-cn.example";
	public static final String SERVER_GL_HOST="http://gl.portal-cn.example";
	public static final String SERVER_NN_HOST="http://nn.portal-cn.example";
	public static final String SERVER_LB_HOST="http://lb.portal-cn.example";
	public static final String SERVER_CZ_HOST="http://cz.portal-cn.example";
	public static final String SERVER_HC_HOST="http://hc.portal-cn.example";
	public static final String SERVER_YL_HOST="http://yl.portal-cn.example";
	public static final String SERVER_WZ_HOST="http://wz.portal-cn.example";
	public static final String SERVER_HZ_HOST="http://hz.portal.example";
	public static final String SERVER_PX_HOST="http://px.portal-cn.example";
	public static final String SERVER_DX_HOST="http://dx.portal-cn.example";
	public static final String SERVER_FCG_HOST="http://fcg.portal-cn.example";
	public static final String SERVER_GP_HOST="http://gp.portal-cn.example";
	public static final String SERVER_JY_HOST="http://jy.portal.example";
	public static final String SERVER_GG_HOST="http://gg.portal-cn.example";
	public static final String SERVER_YZ_HOST="http://yz.portal-cn.example";
	
		
	//登录URL
	public static final String USER_LOGIN_URL = "http://news.portal.example/js/page/ajax.aspx?action=JinBlogLogin1&username=%1$s&password=%2$s";

	//Intent用到的字串
	public static final String MYUIACTION = "com.jinblogui.broadcast";
	public static final String MYACTION = "com.jinblog.broadcast";
	/**
	 * Built as MYACTION plus a ".servicestop" suffix. Broadcast filters match the whole action
	 * string, so it stays distinct from MYACTION.
	 */
	public static final String CHATSERCIECSTOP = "com.jinblog.broadcast.servicestop";

	//二维码地址
	public static final String SWEEPING_IMAGES_QRM = "http://jy.portal.example/user/default.aspx?uid=%1$s";

	// 图片目录
	public static final String IMAGES_PATH = "/data/data/com.garnetor.jinblog/images/";
	
	// 系统头像y0目录
	public static final String IMAGES_HEAD_Y0_PATH = "/data/data/com.garnetor.jinblog/images/head/y0/";
	
	// 系统头像z0目录
	public static final String IMAGES_HEAD_Z0_PATH = "/data/data/com.garnetor.jinblog/images/head/z0/";
	//IntentReceiver
	public static final String JINBLOG_ACTION="net.gxrb.ngjb.JinBlog_ACTION";
	/**
	 * URI paired with JINBLOG_ACTION, using a custom "info" scheme rather than http.
	 */
	public static final String JINBLOG_ACTION_URI="info://com.garnetor.jinblog.JumpActivity";


}

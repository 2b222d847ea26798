/*
 * Implements IXMLParser with android.util.Xml's pull parser and serializer. Each parse walks the
 * events once: the list is created at START_DOCUMENT, a new entity at each record's start tag,
 * field tags fill the current entity by stepping to their text, and the record's end tag appends
 * it. Serialization writes a single TransferObject element with attributes and child elements into
 * a StringWriter and returns its text.
 */
package com.garnetor.tools;

import android.util.Xml;

import com.garnetor.entity.AppVersion;
import com.garnetor.entity.JcMessageMain;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PULLParser implements IXMLParser {

	/**
	 * 返回APP版本信息
	 */
	@Override
	public List<AppVersion> appversionparse(InputStream is) throws Exception {
		// START_DOCUMENT is the first event, so once setInput succeeds the list is created even
		// when no Row exists; a field tag outside a Row finds version null and throws.
		List<AppVersion> versionlist = null;
		AppVersion version = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				versionlist = new ArrayList<AppVersion>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("Row")) {
					version = new AppVersion();
				} else if (parser.getName().equals("appName")) {
					// Steps onto the element's text event; an empty element puts the parser on its
					// end tag, where getText gives null.
					parser.next();
					version.setAppName(parser.getText());
				} else if (parser.getName().equals("apkName")) {
					parser.next();
					version.setApkName(parser.getText());
				} else if (parser.getName().equals("verName")) {
					parser.next();
					version.setVerName(parser.getText());
				} else if (parser.getName().equals("verCode")) {
					parser.next();
					// A missing or non-numeric verCode throws NumberFormatException, which aborts
					// the whole parse.
					version.setVerCode(Integer.parseInt(parser.getText()));
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("Row")) {
					versionlist.add(version);
					version = null;
				}
				break;
			}
			// After a field's inner next, this moves to the field's end tag, which is ignored
			// because only Row is acted on.
			eventType = parser.next();
		}
		// Example: two Row elements give a list of two versions in document order.
		return versionlist;
	}

	/**
	 * 返回推送的即时消息信息
	 */
	@Override
	public List<JcMessageMain> JcMsgListParse(InputStream is) throws Exception {
		// Same event walk as appversionparse, with TransferObject marking each record.
		List<JcMessageMain> jcmessages = null;
		JcMessageMain jcmessage = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				jcmessages = new ArrayList<JcMessageMain>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("TransferObject")) {
					jcmessage = new JcMessageMain();
				} else if (parser.getName().equals("UserId")) {
					parser.next();
					// Integer fields throw on missing or non-numeric text and abort the parse.
					jcmessage.setUserId(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("ToUserId")) {
					parser.next();
					jcmessage.setToUserId(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("Message")) {
					parser.next();
					jcmessage.setMessage(parser.getText());
				} else if (parser.getName().equals("IsPrivateChat")) {
					parser.next();
					// parseBoolean gives true only for "true" in any case; other text, including
					// null, gives false without throwing.
					jcmessage.setIsPrivateChat(Boolean
							.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("PostTime")) {
					parser.next();
					jcmessage.setPostTime(parser.getText());
				} else if (parser.getName().equals("ToUserHeadPic")) {
					parser.next();
					jcmessage.setToUserHeadPic(parser.getText());
				} else if (parser.getName().equals("ToUserName")) {
					parser.next();
					jcmessage.setToUserName(parser.getText());
				} else if (parser.getName().equals("IsQuit")) {
					parser.next();
					jcmessage.setIsQuit(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("IsRefresh")) {
					parser.next();
					jcmessage.setIsRefresh(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("FriendId")) {
					parser.next();
					jcmessage.setFriendId(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("MsgType")) {
					parser.next();
					jcmessage.setMsgType(Integer.parseInt(parser.getText()));
				} else if (parser.getName().equals("IsAddFriend")) {
					parser.next();
					jcmessage.setIsAddFriend(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("IsApplyFriend")) {
					parser.next();
					jcmessage.setIsApplyFriend(Boolean.parseBoolean(parser.getText()));
				} else if (parser.getName().equals("IsAgreeFriend")) {
					parser.next();
					jcmessage.setIsAgreeFriend(Boolean.parseBoolean(parser.getText()));
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equals("TransferObject")) {
					// Messages are appended in document order; a record with no known field tags
					// still adds an empty JcMessageMain.
					jcmessages.add(jcmessage);
					jcmessage = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return jcmessages;

	}

	@Override
	public String JcMsgListSerialize(List<JcMessageMain> jcmessages)
			throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Writes an XML declaration naming UTF-8 with standalone set to yes.
		serializer.startDocument("UTF-8", true);
        // One root element holds everything; for each message the loop adds UserId and ToUserId
        // attributes and UserName and Message children, and an empty list yields a bare root
        // element.
        serializer.startTag("", "TransferObject");
		for (JcMessageMain jcmessage : jcmessages) {
			serializer.attribute("", "UserId", String.valueOf(jcmessage.getUserId()));
			serializer.attribute("", "ToUserId", String.valueOf(jcmessage.getToUserId()));
			serializer.startTag("", "UserName");
			// The UserName element takes its text from getToUserName.
			serializer.text(jcmessage.getToUserName());
			serializer.endTag("", "UserName");
			serializer.startTag("", "Message");
			// String.valueOf turns a null message into the text "null".
			serializer.text(String.valueOf(jcmessage.getMessage()));
			serializer.endTag("", "Message");
       	}
		serializer.endTag("", "TransferObject");
		serializer.endDocument();
		return writer.toString();
	}

	@Override
	public String JcMsgSerialize(JcMessageMain jcmessage) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
        serializer.startTag("", "TransferObject");
		serializer.attribute("", "UserId", String.valueOf(jcmessage.getUserId()));
		serializer.attribute("", "ToUserId", String.valueOf(jcmessage.getToUserId()));
		serializer.startTag("", "UserName");
		serializer.text(jcmessage.getToUserName());
		serializer.endTag("", "UserName");
		serializer.startTag("", "Message");
		serializer.text(String.valueOf(jcmessage.getMessage()));
		serializer.endTag("", "Message");
		serializer.endTag("", "TransferObject");
		serializer.endDocument();
		return writer.toString();
	}
}

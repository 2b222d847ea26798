/*
 * Contract for reading AppVersion and JcMessageMain lists from XML streams and writing
 * JcMessageMain objects back as XML strings; PULLParser implements it.
 */
package com.garnetor.tools;

import com.garnetor.entity.AppVersion;
import com.garnetor.entity.JcMessageMain;

import java.io.InputStream;
import java.util.List;

public interface IXMLParser {
	/**
	 * 解析APP更新版本信息
	 */
	public List<AppVersion> appversionparse(InputStream is) throws Exception;
	public List<JcMessageMain> JcMsgListParse(InputStream is) throws Exception;
	public String JcMsgListSerialize(List<JcMessageMain> jcmessages)  throws Exception;
	public String JcMsgSerialize(JcMessageMain jcmessage)  throws Exception;
}

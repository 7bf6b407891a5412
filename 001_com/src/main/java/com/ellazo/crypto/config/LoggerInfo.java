/*
 * Reads the Loggers XML element into a level table and a map of logger settings keyed by id, which
 * getLoggerConfig wraps with the default level "all" into a new LoggerConfig on each call.
 */
package com.ellazo.crypto.config;

import com.ellazo.logging.LoggerConfig;
import com.sg.welleza.common.util.XmlUtils;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 로그 정보를 관리하는 Class
 */
public class LoggerInfo {

	HashMap loggers = new HashMap();
	String defaultLevel = "all";
	HashMap levels = new HashMap();
    
	public LoggerInfo(Element e){
		init(e);
	}
	
	private void init(Element current) {
		if (!current.getTagName().equals("Loggers")) 
			throw new IllegalArgumentException(
					"Illegal Configuration Data, Not Crypto Element");
		Element logLevel = XmlUtils.getFirstChildElement(current, "LogLevel");
		List levels= XmlUtils.getChildElements(logLevel, "Level");
		for(int i = 0; i < levels.size(); i++){
			Element level = (Element)levels.get(i);
			// Each Level element maps its name attribute to its value attribute; a repeated name
			// keeps the last.
			this.levels.put(level.getAttribute("name"), level.getAttribute("value"));
		}
		
		List loggerList = XmlUtils.getChildElements(current, "Logger");
		for(int i = 0; i < loggerList.size(); i++){
			Element logger = (Element)loggerList.get(i);
			HashMap loggerMap = new HashMap();
			NamedNodeMap attrs = logger.getAttributes();
			for(int j = 0; j < attrs.getLength(); j++) {
				Node n = attrs.item(j);
				
				// Every attribute of the Logger is copied with ${name} substitution, so the map
				// holds whatever attributes the file gives, id included.
				loggerMap.put(n.getNodeName(), GlobalProperties.getInstance().getGlobalValue(n.getNodeValue()));
			}
			if(loggerMap.get("id") == null){
				throw new IllegalStateException("cannot find 'id' attribute in logger configure");
			}
			
			loggerMap.put("classname", XmlUtils.getChildElementValue(logger, "ClassName"));
			loggerMap.put("MessageFormat", XmlUtils.getChildElementValue(logger, "MessageFormat"));
			
			// A logger whose id is audit, in any case, is read and checked but not kept; a
			// repeated id replaces the earlier logger.
			if(!"audit".equalsIgnoreCase((String)loggerMap.get("id"))) {
          loggers.put(loggerMap.get("id"), loggerMap);
      }
		}
		
	}

	public LoggerConfig getLoggerConfig(){
		return new LoggerConfig(loggers, levels, defaultLevel);
	}
}

/*
 * Lazily created singleton holding the configuration's header fields and a table of named
 * variables used to expand ${name} keywords in other configuration values. init reads a Properties
 * element, setVariable adds entries from code, as CryptoInit does for home.dir before the file is
 * parsed, and getGlobalValue applies the table.
 */
package com.ellazo.crypto.config;

import com.sg.welleza.common.util.XmlUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class GlobalProperties {
	private static GlobalProperties instance = null;
	
	public synchronized static GlobalProperties getInstance(){
		if(instance == null){
			instance = new GlobalProperties();
		}
		return instance;
	}
	
	/**
	 * keywords maps "${name}" to the value and variables maps name to the same value; both init
	 * and setVariable update the two together.
	 */
	private HashMap keywords = new HashMap();
	private HashMap variables = new HashMap();
	private String version;
	private String issuer;
	private Date created = new Date();
	private Date lastModified = new Date();
	private String comment;
	
	private static final SimpleDateFormat dateFormat
	= new SimpleDateFormat("yyyy-MM-dd");
	private GlobalProperties(){
	}

	public void init(Element current){
        if (!current.getTagName().equals("Properties")){
            throw new IllegalArgumentException(
                    "Illegal Configuration Data, Not Properties Element");
        }
		version = XmlUtils.getChildElementValue(current, "Version");
		issuer = XmlUtils.getChildElementValue(current, "Issuer");
		
		try{
			// Dates must be yyyy-MM-dd; a value that fails to parse becomes
			// IllegalArgumentException and comment is then left unread.
			created = dateFormat.parse(XmlUtils.getChildElementValue(current, "Created"));
			lastModified = dateFormat.parse(XmlUtils.getChildElementValue(current, "LastModified"));
			comment = XmlUtils.getChildElementValue(current, "Comment");
		} catch(ParseException e1){
			throw new IllegalArgumentException("Properties parse error: " + e1.getMessage());
		}
		
		// GlobalVariables is optional; without it only the header fields are set.
		Element gv = XmlUtils.getFirstChildElement(current, "GlobalVariables");
		if(gv == null){
			return;
		}
		List childs = XmlUtils.getChildElements(gv, "Property");
		for(int i = 0; i < childs.size(); i++){
			Element p = (Element)childs.get(i);
			
			String name = p.getAttribute("name");
			// Each value is expanded with the keywords known so far, so a property can use
			// ${home.dir} or one defined above it but not one below; a repeated name overwrites.
			String value = getGlobalValue(XmlUtils.getNodeValue(p));
			keywords.put(new StringBuffer("${").append(name).append("}").toString(), value);
			variables.put(name, value);
			
		}
	}
	public HashMap getVariables() {
		return variables;
	}
	
	public String getVariable(String name){
		return (String) variables.get(name);
	}
	
	public void setVariable(String name, String value) {
		variables.put(name, value);
		keywords.put(new StringBuffer("${").append(name).append("}").toString(), value);
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getIssuer() {
		return issuer;
	}
	
	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}
	
	public Date getCreated() {
		return created;
	}
	
	public void setCreated(Date created) {
		this.created = created;
	}
	
	public Date getLastModified() {
		return lastModified;
	}
	
	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	// 처음으로 발견된 ${name} 키워드 하나만 치환한다
	public String getGlobalValue(String value){
		if(value == null || variables == null){
			return null;
		}
		
		Iterator names = keywords.keySet().iterator();
		while(names.hasNext()){
			String keyword = (String)names.next();
			// indexOf finds only the first occurrence: with ${home.dir} as /opt/app,
			// "${home.dir}/a/${home.dir}" becomes "/opt/app/a/${home.dir}". Keywords are tried in
			// the map's iteration order.
			int idx = value.indexOf(keyword);
			if(idx > -1){
				StringBuffer buffer = new StringBuffer();
				buffer.append(value.substring(0, idx));
				buffer.append((String)keywords.get(keyword));
				buffer.append(value.substring(idx + keyword.length(), value.length()));
				return buffer.toString();
			}
		}
		
		// A value with no known keyword comes back unchanged.
		return value;
	}

}

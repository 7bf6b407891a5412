/*
 * Holds the parsed configuration file as a process-wide singleton: getInstance(String) builds it
 * once from a file path, and the no-argument getInstance returns it, or null before the first
 * build. Parsing turns off external entities in the DOM parser, then reads the root's Properties,
 * Crypto, Loggers, Certificates and CertValidation sections, in that order, into GlobalProperties
 * and four info objects. refresh rereads the stored path into the same instance.
 */
package com.ellazo.crypto.config;

import com.sg.welleza.common.util.XmlUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 초기설정 정보를 관리하는 Class
 */
public class CryptoConfig{
	private static CryptoConfig configInstance = null;
	private String configFile = "crypto-config.xml";
	
	private CryptoInfo crypto;
	private LoggerInfo loggers;
	private CertificateInfo certInfo;
	private CertValidationInfo certValidation;
	
    public static synchronized CryptoConfig getInstance(){
         return configInstance;
    }
	/**
	 * Configuration Instance 생성 및 설정데이터 저장
	 * @param fileName 초기설정 파일 파일명
	 * @throws ConfigException
	 */
	public static synchronized CryptoConfig getInstance(String fileName) throws ConfigException {
	    try{
			// Once an instance exists, later calls ignore fileName and return the first one; if
			// construction throws, nothing is stored and a later call tries again.
			if (configInstance == null) {
				configInstance = new CryptoConfig(fileName);
			}
		} catch ( Exception e ) {
			System.err.println("Configuration class's getInstance() error. Error on loading Configuration Instance.");
            // Any failure, including unchecked IllegalArgumentException from the section parsers,
            // is wrapped with a hint naming the file.
            throw new ConfigException("Check the " + fileName  + " file location", e);
		}
		return configInstance;
	}
	
	private CryptoConfig(String filename) throws ConfigException{
		init(filename);
	}

	/**
	 * private 기본생성자
	 */
	private CryptoConfig() {
	}

	/**
	 * 설정 Instance 생성
	 * @param filename
	 * @throws ConfigException
	 */
	public void init(String filename) throws ConfigException {
		FileInputStream fin = null;
		try{
			// The path is recorded before opening, so refresh rereads the same file even when this
			// load failed.
			setConfigFile(filename);
			fin = new FileInputStream(filename);
			init(fin); 
		} catch ( IOException e ) {
			System.out.println("Configuration class's init() error. Error on loading file.");
			// Only IOException is converted here; ConfigException and unchecked section errors
			// pass through.
			throw new ConfigException(e.getMessage(), e);
		} finally {
            try {
                if (null != fin) fin.close();
            } catch (IOException e) {
                // 닫기 실패는 무시한다
            }
        }
	}

	public void init(InputStream is) throws IOException, ConfigException {
		Document doc = loadDocument(is);
		// Properties are read before the other sections, since those resolve ${name} keywords
		// through GlobalProperties while they parse.
		Element root = doc.getDocumentElement();
		
		// reading property informations
		GlobalProperties.getInstance().init(XmlUtils.getFirstChildElement(root, "Properties"));
		// reading crypto information
		crypto = new CryptoInfo(XmlUtils.getFirstChildElement(root, "Crypto"));
		// reading log information
		loggers = new LoggerInfo(XmlUtils.getFirstChildElement(root, "Loggers"));
		// reading certificate information
		certInfo = new CertificateInfo(XmlUtils.getFirstChildElement(root, "Certificates")); 
		// reading certificate validation information
		certValidation = new CertValidationInfo(XmlUtils.getFirstChildElement(root, "CertValidation")); 
	}
	
	/**
	 * 새로고침을 활용하여 설정 Instance를 재설정함.
	 * @throws Exception
	 */
	public synchronized void refresh() throws Exception{
		try {
			// Rerunning init replaces the four info objects in place, while GlobalProperties keeps
			// its existing keywords and only adds or overwrites entries.
			init(getConfigFile());
		} catch (Exception e) {
			System.out.println("Configuration class's refresh() error. Error on refreshing Configuration Instance.");
			throw e;
		}
	}
	
	/**
	 * 초기설정 파일명 설정(on setting)
	 * @param fileName 초기설정파일명
	 */
	public void setConfigFile(String fileName) {
		configFile = fileName;
	}

	/**
	 * 초기설정 파일명 파일명 반환
	 * 
	 * @return 초기설정파일명
	 */
	public String getConfigFile() {
		return configFile;
	}

	public CryptoInfo getCryptoInfo() {
		return crypto;
	}

	public LoggerInfo getLoggerInfo() {
		return loggers;
	}

	public CertificateInfo getCertificateInfo(){
		return certInfo;
	}

	public CertValidationInfo getCertValidation(){
		return certValidation;
	}

	static Document loadDocument(InputStream is) throws ConfigException, IOException{
		DocumentBuilder builder = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// 외부 엔티티 및 외부 DTD 로딩을 막는다
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			f.setExpandEntityReferences(false);
			builder = f.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			throw new ConfigException(pce);
		}

		try {
			// Per the DocumentBuilder contract, parse throws IllegalArgumentException for a null
			// stream, which is wrapped like a SAX error; IOException from reading passes through.
			return builder.parse(is);
		} catch (SAXException se) {
			throw new ConfigException(se);
		} catch (IllegalArgumentException iae) {
			throw new ConfigException(iae);
		}
	}
}

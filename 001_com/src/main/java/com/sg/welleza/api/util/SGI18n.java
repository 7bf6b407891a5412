package com.sg.welleza.api.util;

import com.sg.welleza.api.SGKeyCode;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 예외 메시지 id를 메시지 리소스(welleza.properties)의 문장으로 바꾼다.
 * 리소스에 없는 id는 그 자체를 메시지로 쓴다.
 */
public class SGI18n {

	private static final String RESOURCE_BUNDLE = SGKeyCode.OPEN_EWS_API_PACKAGE + "/welleza";

	public static String getExceptionMessage(String msgId) {
		try {
			return ResourceBundle.getBundle(RESOURCE_BUNDLE).getString(msgId);
		} catch (MissingResourceException e) {
			return msgId;
		}
	}

	/**
	 * {0} in the message takes the original exception's message.
	 */
	public static String getExceptionMessage(String msgId, Exception originalException) {
		String message = getExceptionMessage(msgId);
		if (message.equals(msgId) || originalException == null)
			return message;
		return MessageFormat.format(message, new Object[] { originalException.getMessage() });
	}
}

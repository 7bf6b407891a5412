/*
 * Reflection helpers that load a class by name and create an instance through its no-argument or
 * single-String constructor, returning null instead of throwing on any failure; find reports only
 * whether the class loads.
 */
package com.sg.welleza.api.util;

import java.lang.reflect.Constructor;

public class ClassUtil {
	
	public static Object getInstance(String classname){
		try {
			Class cls = Class.forName(classname);
			return cls.newInstance();
		}
		catch (Exception ex) {
			return null;
		}
	}

	public static boolean find(String classname){
		boolean ret = false;
		try {
			Class.forName(classname);
			ret = true;
		}
		catch (Exception ex) { }

		return ret;
	}

	public static Object getInstance(String classname, String param){
		try{
			Class cls = Class.forName(classname);
			return getInstance(cls, param);
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * Looks up the public constructor taking one String; a class without one yields null.
	 */
	public static Object getInstance(Class cls, String param) {
		try {
			Class[] ptypes = {String.class};
			Constructor ct = cls.getConstructor(ptypes);
			Object[] params = {param};
			return ct.newInstance(params);
		}
		catch (Exception ex) {
			return null;
		}
	}
}

/*
 * Serializes any object to pretty-printed JSON with Gson and passes the text to L.i.
 */
package com.calberio.paperboy.debug;

import com.calberio.paperboy.utils.L;
import com.google.gson.GsonBuilder;

public class ObjectDebugger {
	
	public static void printObject(Object obj){
		String json = new GsonBuilder().setPrettyPrinting().create().toJson(obj);
		L.i(json);
	}
}

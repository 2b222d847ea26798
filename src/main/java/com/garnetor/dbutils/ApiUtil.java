/*
 * Resolves a string resource by id and fills its format placeholders with args through
 * Context.getString, returning the resulting text as a URL string.
 */
package com.garnetor.dbutils;

import android.content.Context;

public class ApiUtil {
	public static String formatUrl(Context context,int API, Object...args){
		StringBuffer url = new StringBuffer();
		url.append(context.getString(API,args));
		return url.toString();
	}
}

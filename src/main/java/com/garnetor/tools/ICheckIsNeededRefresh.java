package com.garnetor.tools;

/* 
 * 判断是否需要刷新 
 */  
public interface ICheckIsNeededRefresh {
	/* 
	 * 这里只需要更新就行，而不需要返回参数
	 */ 
	public void checkRefresh();
}

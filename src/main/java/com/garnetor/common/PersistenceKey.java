/*
 * Holds shared constants: preference key names, a default page size, request and result codes, and
 * numeric message codes. Callers compare against these values, so codes in the same group must
 * stay distinct.
 */
package com.garnetor.common;

/**
 * 常量类，用于存储用到的各种key
 */
public class PersistenceKey {
	
	/**
	 * Unlike every other constant here, this one is not final, so any code can reassign it.
	 */
	public static int RESULT_CODE_TEMP=216;
	
	public static final String USER_NAME="user_name";
	public static final String PASS_WORD="pass_word";
	public static final String FIRST_START="first_start";
	
	/**
	 * 分页默认条数
	 */
	public static final int PAGE_SIZE=12;
	
	/**
	 * 一般请求参数码
	 */
	public static final int REQUEST_CODE_1=201;
	public static final int REQUEST_CODE_2=202;
	
	/**
	 * 一般请求结果码
	 */
	public static final int RESULT_CODE_OK=211;
	public static final int RESULT_CODE_NEWS=212;
	public static final int RESULT_CODE_BUSINESS=213;
	public static final int RESULT_CODE_TOGGLE=214;
	public static final int RESULT_CODE_BLOG=215;
	
	public final static int MSG_SUCCESS = 100;
	public final static int MSG_FAILURE = 101;
	
	/**
	 * The thread codes put the thread number in the last digit: successes are 110 to 112 and
	 * failures are 120 to 122.
	 */
	public final static int MSG_THREAD1_SUCCESS= 110;
	public final static int MSG_THREAD1_FAILURE = 120;
	
	public final static int MSG_THREAD2_SUCCESS= 111;
	public final static int MSG_THREAD2_FAILURE = 121;
	
	public final static int MSG_THREAD3_SUCCESS= 112;
	public final static int MSG_THREAD3_FAILURE = 122;
	
}

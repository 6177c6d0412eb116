package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 服务器操作的结果
 */
public class ActionMessage {

	int code;
	String message;
}

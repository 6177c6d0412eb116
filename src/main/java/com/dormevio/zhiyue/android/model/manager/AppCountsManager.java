package com.dormevio.zhiyue.android.model.manager;

/**
 * 菜单角标计数。目前没有调用方读写任何计数，所以只是一个空的持有者
 */
public class AppCountsManager {
}

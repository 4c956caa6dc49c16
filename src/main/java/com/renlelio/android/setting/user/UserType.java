package com.renlelio.android.setting.user;

/**
 * Account kinds. TB_USER.TYPE stores the constant's name and reads it back with valueOf.
 */
public enum UserType {
	ONLINE, NORMAL, SHOP_MEMBER, SHOP_MANAGER
}

/*
 * Plain serializable holder of third-party profile fields, all public, with no logic; any may be
 * null.
 */
package com.zenvolio.core.weibo;

import java.io.Serializable;

/**
 * 第三方账号（QQ、微博、微信）登录后取得的用户资料，用于创建角色
 */
public class ThirdUserInfo implements Serializable {

    public String nickname;
    public String avatarUrl;
    public String largeAvatarUrl;
    /** "m" 或 "f" */
    public String gender;
    public String thirdId;
}

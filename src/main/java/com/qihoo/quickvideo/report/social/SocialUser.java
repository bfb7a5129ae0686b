/*
 * Holds a mutable record of a user account on one social platform: name, id, nickname, gender,
 * platform and a creation timestamp. The constructor sets only platform and name and records the
 * creation time, so every other field stays null until its setter runs.
 */
package com.qihoo.quickvideo.report.social;

public class SocialUser {
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 性别
     */
    private GENDER gender;
    /**
     * 关联平台
     */
    private Platform platform;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 用户名
     */
    private String name;
    /**
     * 用户id
     */
    private String userId;

    /**
     * createTime comes from System.currentTimeMillis(), in milliseconds since the Unix epoch, at
     * construction; setCreateTime can overwrite it later, for example to restore a stored record.
     */
    public SocialUser(Platform platform, String name) {
        this.name = name;
        this.platform = platform;
        createTime = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public GENDER getGender() {
        return gender;
    }

    public void setGender(GENDER gender) {
        this.gender = gender;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

/*
 * Plain serializable record describing one app listing. Each private field has a matching getter
 * and setter that store or return the value unchanged, with no validation, so the codes and ranges
 * noted beside the fields are conventions, not checks. Numeric fields start at zero and object
 * fields at null until they are set, so an untouched instance already reads as the zero code of
 * every coded field. Timestamps and the screenshot list are held by reference, so callers share
 * them with this object.
 */
package com.iqiyi.vr.assistant.model;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * 描述:应用信息
 */

public class AppInfo implements Serializable {

    /**
     * Every String field here may remain null, so readers should expect null rather than a default
     * text.
     */
    private String app_package_name;/* 应用包名 */
    private String app_name;/* 应用名称 */
    /**
     * Stored as a byte. The listed codes 1 and 2 fit easily, and the default 0 matches neither
     * listed type.
     */
    private byte app_type;/* 应用类型:1-安卓手机游戏,2-PPS VR应用 */
    private long developer_uid;/* 开发者UID */
    private String developer_name;/* 开发商名称 */
    private int app_top_category;/* 应用一级分类ID */
    private String app_top_category_name;/* 应用一级分类名称 */
    /**
     * Integer version number kept apart from app_ver_name, which holds the display form. Nothing
     * in this class relates the two.
     */
    private int latest_version;/* 最新版本号 */
    /**
     * Rating held as a double, and the setter enforces no scale or bounds.
     */
    private double total_rate;/* 总评分 */
    private long total_rank_count;/* 总评论数 */
    /**
     * Held as a long, so counts beyond the int range of about 2.1 billion do not overflow.
     */
    private long total_download;/* 总下载数 */
    /**
     * Both time fields hold java.sql.Timestamp, a date and time, which is Serializable; the
     * getters and setters pass the same object reference through.
     */
    private Timestamp publish_time;/* 发布时间 */
    private Timestamp apk_update_time;/* 文件最后更新时间 */
    private String platforms;/* 平台列表 */
    /**
     * Defaults to 0, the no-card value, until a setter changes it.
     */
    private byte has_card;/* 是否有卡牌：1有，0没有 */
    /**
     * The default 0 reads as an old game.
     */
    private byte game_type;/* 游戏类型:0-老游戏,1-新游戏 */
    /**
     * The default 0 means manual update, while 2 is the case that updates automatically without
     * downloading automatically.
     */
    private byte auto_update;/* 是否开启自动更新：1自动更新；0手动更新；2自动更新但不自动下载 */
    /**
     * A single free-form string. The existing note lists the mode keywords it may carry, but
     * nothing here splits or checks them.
     */
    private String vr_interactive_ways; //交互模式：vr_controller:vr手柄;vr_touch:vr点触;     2D_controller:2D手柄
    private String app_ver_name; //版本名称
    private String app_logo;/* 应用logo */
    /**
     * Size held as a long, so packages over 2 GB do not overflow. This class does not state the
     * unit.
     */
    private long app_package_size;/* 应用包大小 */
    private String app_homepage;/* 应用主页 */
    private String app_download_url;/* 应用下载地址 */
    /**
     * Price as a double, so fractional yuan are kept but are subject to binary floating-point
     * rounding. For example, 0.1 is not stored exactly.
     */
    private double app_price;/* 应用价格(元) */
    /**
     * Byte code for the price unit. The default 0 is not one of the listed codes.
     */
    private byte app_currency;/* 应用价格单位 ：1-rmb 2-人民币 */
    private String app_tags;/* 应用标签 */
    /**
     * The default 0 reads as not yet online.
     */
    private byte online_status;/* 应用在线状态：0-未上线 1-已上线 2-已下线 */
    private String app_desc;/* 应用描述 */
    private String app_img;/* 应用展示大图 */
    /**
     * Kept as text exactly as set. This class computes and compares no digest.
     */
    private String md5;/* 应用安装包md5 */
    private String short_download_url;/* 短下载连接 */
    private String pps_gamecenter_download_url;//游戏中心下载链接
    private String pps_update_url;//自动更新链接
    /**
     * Held by reference. For serialization to succeed, the assigned List must itself be
     * serializable, such as an ArrayList. Its String elements already are.
     */
    private List<String> capture_urls;/* 应用截图列表 */

    private int game_id;//游戏标识 :游戏ID
    /**
     * The default 0 means the ordinary tag.
     */
    private byte game_tag;//游戏标识:0-普通 1-腾讯 2-PS VR
    private String game_tag_name;//游戏标识：腾讯出品、PSVR游戏、AR游戏 "3D 720 背包"
    /**
     * State code from 0 to 8 as listed, with the default 0 being the download state. Nothing in
     * this class moves an instance between states.
     */
    private int app_state;//应用下载安装状态 //0：下载 1：更新 2：在线体验 3：下载中4：等待下载 5：暂停 6：安装 7：正在安装中 8：打开
    private int progress;//下载进度
    private long qipu_id;
    public long getQipu_id() {
        return qipu_id;
    }

    public void setQipu_id(long qipu_id) {
        this.qipu_id = qipu_id;
    }

    public String getApp_package_name() {
        return app_package_name;
    }

    public void setApp_package_name(String app_package_name) {
        this.app_package_name = app_package_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public byte getApp_type() {
        return app_type;
    }

    /**
     * Takes a byte, so callers must cast an int value. For example, setApp_type((byte) 2) marks a
     * VR app, because Java does not narrow an int argument automatically.
     */
    public void setApp_type(byte app_type) {
        this.app_type = app_type;
    }

    public long getDeveloper_uid() {
        return developer_uid;
    }

    public void setDeveloper_uid(long developer_uid) {
        this.developer_uid = developer_uid;
    }

    public String getDeveloper_name() {
        return developer_name;
    }

    public void setDeveloper_name(String developer_name) {
        this.developer_name = developer_name;
    }

    public int getApp_top_category() {
        return app_top_category;
    }

    public void setApp_top_category(int app_top_category) {
        this.app_top_category = app_top_category;
    }

    public String getApp_top_category_name() {
        return app_top_category_name;
    }

    public void setApp_top_category_name(String app_top_category_name) {
        this.app_top_category_name = app_top_category_name;
    }

    public int getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(int latest_version) {
        this.latest_version = latest_version;
    }

    public double getTotal_rate() {
        return total_rate;
    }

    /**
     * Accepts any double, including negative values or NaN, unchanged.
     */
    public void setTotal_rate(double total_rate) {
        this.total_rate = total_rate;
    }

    public long getTotal_rank_count() {
        return total_rank_count;
    }

    public void setTotal_rank_count(long total_rank_count) {
        this.total_rank_count = total_rank_count;
    }

    public long getTotal_download() {
        return total_download;
    }

    public void setTotal_download(long total_download) {
        this.total_download = total_download;
    }

    /**
     * Returns the stored Timestamp itself. Changing it through setTime therefore alters this
     * AppInfo too.
     */
    public Timestamp getPublish_time() {
        return publish_time;
    }

    /**
     * Keeps the caller's Timestamp reference, and passing null clears the field.
     */
    public void setPublish_time(Timestamp publish_time) {
        this.publish_time = publish_time;
    }

    public Timestamp getApk_update_time() {
        return apk_update_time;
    }

    public void setApk_update_time(Timestamp apk_update_time) {
        this.apk_update_time = apk_update_time;
    }

    public String getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    public byte getHas_card() {
        return has_card;
    }

    public void setHas_card(byte has_card) {
        this.has_card = has_card;
    }

    public byte getGame_type() {
        return game_type;
    }

    public void setGame_type(byte game_type) {
        this.game_type = game_type;
    }

    public byte getAuto_update() {
        return auto_update;
    }

    public void setAuto_update(byte auto_update) {
        this.auto_update = auto_update;
    }

    public String getVr_interactive_ways() {
        return vr_interactive_ways;
    }

    public void setVr_interactive_ways(String vr_interactive_ways) {
        this.vr_interactive_ways = vr_interactive_ways;
    }

    public String getApp_ver_name() {
        return app_ver_name;
    }

    public void setApp_ver_name(String app_ver_name) {
        this.app_ver_name = app_ver_name;
    }

    public String getApp_logo() {
        return app_logo;
    }

    public void setApp_logo(String app_logo) {
        this.app_logo = app_logo;
    }

    public long getApp_package_size() {
        return app_package_size;
    }

    public void setApp_package_size(long app_package_size) {
        this.app_package_size = app_package_size;
    }

    public String getApp_homepage() {
        return app_homepage;
    }

    public void setApp_homepage(String app_homepage) {
        this.app_homepage = app_homepage;
    }

    public String getApp_download_url() {
        return app_download_url;
    }

    public void setApp_download_url(String app_download_url) {
        this.app_download_url = app_download_url;
    }

    public double getApp_price() {
        return app_price;
    }

    public void setApp_price(double app_price) {
        this.app_price = app_price;
    }

    public byte getApp_currency() {
        return app_currency;
    }

    public void setApp_currency(byte app_currency) {
        this.app_currency = app_currency;
    }

    public String getApp_tags() {
        return app_tags;
    }

    public void setApp_tags(String app_tags) {
        this.app_tags = app_tags;
    }

    public byte getOnline_status() {
        return online_status;
    }

    public void setOnline_status(byte online_status) {
        this.online_status = online_status;
    }

    public String getApp_desc() {
        return app_desc;
    }

    public void setApp_desc(String app_desc) {
        this.app_desc = app_desc;
    }

    public String getApp_img() {
        return app_img;
    }

    public void setApp_img(String app_img) {
        this.app_img = app_img;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getShort_download_url() {
        return short_download_url;
    }

    public void setShort_download_url(String short_download_url) {
        this.short_download_url = short_download_url;
    }

    public String getPps_gamecenter_download_url() {
        return pps_gamecenter_download_url;
    }

    public void setPps_gamecenter_download_url(String pps_gamecenter_download_url) {
        this.pps_gamecenter_download_url = pps_gamecenter_download_url;
    }

    public String getPps_update_url() {
        return pps_update_url;
    }

    public void setPps_update_url(String pps_update_url) {
        this.pps_update_url = pps_update_url;
    }

    public int getGame_id() {
        return game_id;
    }

    public void setGame_id(int game_id) {
        this.game_id = game_id;
    }

    public byte getGame_tag() {
        return game_tag;
    }

    public void setGame_tag(byte game_tag) {
        this.game_tag = game_tag;
    }

    public String getGame_tag_name() {
        return game_tag_name;
    }

    public void setGame_tag_name(String game_tag_name) {
        this.game_tag_name = game_tag_name;
    }

    public int getApp_state() {
        return app_state;
    }

    /**
     * Stores any int. Values outside the listed 0 to 8 states are kept as given.
     */
    public void setApp_state(int app_state) {
        this.app_state = app_state;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Accepts any int, including negatives or values above 100. Callers that need a percentage
     * must clamp it themselves.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this AppInfo. It may be
     * null.
     */
    public List<String> getCapture_urls() {
        return capture_urls;
    }

    /**
     * Stores the given list reference as is, so later edits by the caller show through here.
     */
    public void setCapture_urls(List<String> capture_urls) {
        this.capture_urls = capture_urls;
    }

}

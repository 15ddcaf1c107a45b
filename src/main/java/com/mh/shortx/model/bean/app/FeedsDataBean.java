/*
 * Holds one feed entry and converts it to and from the common-package FeedsDataBean, and builds it
 * from a SaidDataModel or a DailyFeedsBean. The copy constructor and getOld move the same eleven
 * fields, id included, so a new field has to be added to both. The other two constructors map
 * their source's fields onto title, icon and author data and fix the type at 1 or 3001. A
 * constructor given null keeps every default, type -999 included.
 */
package com.mh.shortx.model.bean.app;

import com.mh.shortx.common.model.SaidDataModel;
import com.mh.shortx.model.bean.BaseActionBean;

/**
 * 信息流
 */
public class FeedsDataBean  extends BaseActionBean {

    private static final long serialVersionUID = -6623723473958617981L;
    /**
     * 数据内容
     */
    private String content;
    /**
     * 扩展字段
     */
    private String extend;
    /**
     * 数据类型
     * 3001    每日一句
     */
    private int type = -999;
    /**
     * 标题
     */
    private String title;
    /**
     * 封面地址
     */
    private String icon;
    /**
     * 创建时间
     */
    private long time;
    /**
     * 发布者昵称
     */
    private String uname;
    /**
     * 发布者头像
     */
    private String avatar;
    /**
     * 图片宽度
     */
    private int w;
    /**
     * 图片高度
     */
    private int h;

    public FeedsDataBean() {
    }

    //----------------------------get set-----------------------------------------------------


    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getExtend() {
        return extend;
    }

    public int getH() {
        return h;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Builds a new common-package bean field for field from this one, mirroring the copy
     * constructor below.
     */
    public com.mh.shortx.model.bean.common.FeedsDataBean getOld(){
        com.mh.shortx.model.bean.common.FeedsDataBean data = new com.mh.shortx.model.bean.common.FeedsDataBean();
        data.setId(getId());
        data.setAvatar(getAvatar());
        data.setContent(getContent());
        data.setExtend(getExtend());
        data.setH(getH());
        data.setIcon(getIcon());
        data.setTime(getTime());
        data.setTitle(getTitle());
        data.setType(getType());
        data.setUname(getUname());
        data.setW(getW());
        return data;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUname() {
        return uname;
    }

    public int getW() {
        return w;
    }

    @Override
    public boolean isValid() {
        // Only a null title makes the entry invalid; an empty title still passes.
        if(title == null){
            return false;
        }
        return true;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setW(int w) {
        this.w = w;
    }


    public FeedsDataBean(com.mh.shortx.model.bean.common.FeedsDataBean data) {
        if(data == null){
            // Leaves every field at its initial value, so type stays -999.
            return;
        }
        setId(data.getId());
        setAvatar(data.getAvatar());
        setContent(data.getContent());
        setExtend(data.getExtend());
        setH(data.getH());
        setIcon(data.getIcon());
        setTime(data.getTime());
        setTitle(data.getTitle());
        setType(data.getType());
        setUname(data.getUname());
        setW(data.getW());
    }

    /**
     * 构造信息流数据
     * @param data
     */
    public FeedsDataBean(SaidDataModel data) {
        if(data == null){
            return;
        }
        setId(data.getId());
        // The source's text becomes the title, while content and extend stay null. Type 1 marks
        // entries built from this source.
        this.title = data.content;
        this.icon = data.icon;
        this.time = data.time;
        this.uname = data.username;
        this.avatar = data.avatar;
        this.w = data.p_w;
        this.h = data.p_h;
        this.type = 1;
    }

    //每日一句
    public FeedsDataBean(DailyFeedsBean data,long index) {
        if(data == null){
            return;
        }
        // The id is the caller's index, not any id held by the daily item.
        setId(index);
        // Title and content are joined by a newline into the title. The time is the current epoch
        // seconds, for example 1700000000123 ms becomes 1700000000.
        this.title = data.getTitle() + "\n" +data.getContent();
        this.icon = data.getIcon();
        this.time = System.currentTimeMillis() / 1000;
        this.uname = "每日一句";
        this.avatar = "http://tva4.sinaimg.cn/crop.0.0.180.180.180/a0138ff1jw1e8qgp5bmzyj2050050aa8.jpg";
        // The image size is fixed at 938 by 580, whatever the icon is.
        this.w = 938;
        this.h = 580;
        this.type = 3001;
    }
}

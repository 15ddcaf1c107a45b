/*
 * Models a favorites folder with an id, name, param and int status, where equality depends on the
 * id alone.
 */
package com.mh.shortx.module.bean.common;

import android.text.TextUtils;

import cn.quavatro.bean.BaseBean;

/**
 * 收藏夹
 */
public class FavorBucketBean extends BaseBean {

    private String name;
    private String param;
    private int status;

    public FavorBucketBean() {
    }

    public FavorBucketBean(long id, String name, String param){
        setId(id);
        this.name = name;
        this.param = param;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // An object of another class never matches. Otherwise two buckets are equal when their ids
        // match, whatever their names.
        if(obj != null && getClass() != obj.getClass()) return false;
        FavorBucketBean bucketBean = (FavorBucketBean)obj;

        long id = (obj == null ? 0 : bucketBean.getId());
        return getId() == id;
    }

    //------------------------set get ---------------------------------------


    public String getName() {
        return name;
    }

    public String getParam() {
        return param;
    }

    public int getStatus() {
        return status;
    }

    public boolean isStatus() {
        // Any nonzero status counts as true, for example 2 gives true.
        return status == 0 ? false : true;
    }

    @Override
    public boolean isValid() {
        // A null or empty name makes the bucket invalid.
        if(TextUtils.isEmpty(name)){
            return false;
        }
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setStatus(boolean status) {
        // Stores true as 1 and false as 0, so isStatus gives back the same value.
        this.status = status ? 1 : 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

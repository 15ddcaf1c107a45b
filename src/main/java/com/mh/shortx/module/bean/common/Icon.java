/*
 * Holds an image address with a width, height and type. It accepts either a plain address or a
 * JSON object string carrying url, w and h.
 */
package com.mh.shortx.module.bean.common;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图标
 */
public class Icon  implements Serializable {

    private static final long serialVersionUID = 781309885927068815L;
    private String url;
    private int w;
    private int h;
    private int type;

    public Icon() {
    }

    //-----------------------------------get set ------------------------------------------


    public int getH() {
        return h;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        // A stored value that still starts with a brace is parsed again when it is read.
        if(this.url != null && this.url.startsWith("{")){
            setUrl(this.url);
        }
        return url;
    }

    public boolean isValid(){
        // Null and empty addresses are invalid.
        return !TextUtils.isEmpty(getUrl());

    }

    public boolean isGif() {
        String u = getUrl();
        // Matches .gif anywhere in the lowercased address, query text included.
        return u != null && u.toLowerCase().contains(".gif");
    }

    public int getW() {
        return w;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        // Values starting with http, or not starting with a brace, are stored as given. A brace
        // string is parsed as JSON, and missing keys give an empty url and zero sizes; for example
        // {"url":"a.gif","w":10} sets url a.gif, w 10 and h 0. If parsing fails, url, w and h keep
        // their previous values.
        if(url.startsWith("http")){
            this.url = url;
        } else if(url.startsWith("{")){
            try {
                JSONObject jsonObject = new JSONObject(url);
                this.url = jsonObject.optString("url","");
                w = jsonObject.optInt("w");
                h = jsonObject.optInt("h");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            this.url = url;
        }
    }

    public void setW(int w) {
        this.w = w;
    }

    public Icon(String url) {
        setUrl(url);
    }

    @Override
    public String toString() {
        return "Icon{" +
                "url='" + url + '\'' +
                ", w=" + w +
                ", h=" + h +
                '}';
    }
}

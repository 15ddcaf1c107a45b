/*
 * Gson-mapped configuration holding a list of data source entries, each read from the short JSON
 * keys c, o, ps, n and p into cache, order, params, name and path. The two-argument DataSource
 * constructor delegates to the full one with cache 1, order 0 and no params.
 */
package com.mh.shortx.module.bean.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Poster_BucketConfig implements Serializable {
    private static final long serialVersionUID = 817787069268579561L;
    @SerializedName("items")
    private ArrayList<DataSource> items;

    public ArrayList<DataSource> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<Poster_BucketConfig.DataSource> items) {
        this.items = items;
    }

    public static class DataSource implements Serializable {
        private static final long serialVersionUID = 975018388406012642L;
        @SerializedName("c")
        public int cache;
        @SerializedName("o")
        public int order;
        @SerializedName("ps")
        public String params;
        @SerializedName("n")
        public String name;
        @SerializedName("p")
        public String path;

        /**
         * No-argument constructor for reflective creation; every field starts at 0 or null until
         * set.
         */
        public DataSource() {
        }

        public DataSource(String name, String path) {
            this(name, path, 1 ,0, null);
        }

        public DataSource(String name, String path, int cache, int order, String params) {
            this.name = name;
            this.path = path;
            this.cache = cache;
            this.order = order;
            this.params = params;
        }
    }
}

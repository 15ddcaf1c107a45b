/*
 * Serializable value object describing one download: a type code, URL, description, target
 * directory and an insert flag. Each constructor sets a subset of these fields, whatever is not
 * passed keeps its default, and every field has a plain getter and setter.
 */
package download;

import java.io.Serializable;

public class DownloadRequest implements Serializable {
     /**
      * Type codes stored in type; nothing here checks that a value is one of them, and no constant
      * uses 4.
      */
     public final static int TYPE_APK = 1;
     public final static int TYPE_IMAGE = 2;
     public final static int TYPE_FILE = 3;
     public final static int TYPE_VIDEO = 5;
     /**
      * Defaults are TYPE_FILE for type, null for the text fields and true for insert, so new
      * DownloadRequest(TYPE_IMAGE, url) leaves desc and dir null with insert true.
      */
     private int type = TYPE_FILE;
     private String url = null;
     private String desc = null;
     private String dir = null;
     private boolean insert = true;

     public DownloadRequest() {
     }

     public DownloadRequest(int type, String url) {
          this.type = type;
          this.url = url;
     }

     public DownloadRequest(int type, String url, String desc) {
          this.type = type;
          this.url = url;
          this.desc = desc;
     }

     public DownloadRequest(int type, String url, String desc, String dir) {
          this.type = type;
          this.url = url;
          this.desc = desc;
          this.dir = dir;
     }

     /**
      * Same as the two-argument form, but the caller chooses insert.
      */
     public DownloadRequest(int type, String url, boolean insert) {
          this.type = type;
          this.url = url;
          this.insert = insert;
     }

     public DownloadRequest(int type, String url, String desc, boolean insert) {
          this.type = type;
          this.url = url;
          this.desc = desc;
          this.insert = insert;
     }

     public DownloadRequest(int type, String url, String desc, String dir, boolean insert) {
          this.type = type;
          this.url = url;
          this.desc = desc;
          this.dir = dir;
          this.insert = insert;
     }

     public String getDesc() {
          return desc;
     }

     public String getDir() {
          return dir;
     }

     public int getType() {
          return type;
     }

     public String getUrl() {
          return url;
     }

     public boolean isInsert() {
          return insert;
     }

     public void setDesc(String desc) {
          this.desc = desc;
     }

     public void setDir(String dir) {
          this.dir = dir;
     }

     public void setInsert(boolean insert) {
          this.insert = insert;
     }

     public void setType(int type) {
          this.type = type;
     }

     public void setUrl(String url) {
          this.url = url;
     }

}

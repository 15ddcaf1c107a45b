/*
 * Subclass of BaseNoticeBean that adds no fields or methods, so it keeps every inherited behaviour
 * unchanged.
 */
package com.mh.shortx.module.bean.notice;

public class CommonNoticeBean extends BaseNoticeBean {
}

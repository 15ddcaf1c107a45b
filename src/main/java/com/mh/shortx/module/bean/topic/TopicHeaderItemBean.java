/*
 * Subclass of TopicItemBean that adds no fields or methods, so it keeps every inherited behaviour
 * unchanged.
 */
package com.mh.shortx.module.bean.topic;

public class TopicHeaderItemBean extends  TopicItemBean{
}

/*
 * Empty serializable holder for web settings; it declares no fields, so it carries no values.
 */
package cn.quavatro.core.bean.web;

import java.io.Serializable;

/**
 * 网页配置（config/common/web.json）
 */
public class WebConfig implements Serializable {

    private static final long serialVersionUID = 1L;
}

/*
 * Declares one accessor that supplies an image pipeline request object.
 */
package app.runner;

import attachment.ElementAttachment;

/**
 * 图片请求源定义
 */
public interface RequestSource {
    @ElementAttachment
    com.facebook.imagepipeline.request.a_2 getRequest();
}

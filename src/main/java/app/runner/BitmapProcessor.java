/*
 * Declares a bitmap transformation: process turns an input bitmap into a shared reference to a
 * result using the given BitmapCreator, while getKey and getName identify it.
 */
package app.runner;

import android.graphics.Bitmap;

import strictness.StrictnessAnnotation;

import attachment.ElementAttachment;

import cache.CacheKey;
import graphics.BitmapCreator;
import reference.SharedReference;

/**
 * 位图处理器定义
 */
@StrictnessAnnotation(StrictnessAnnotation.Mode.STRICT)
public interface BitmapProcessor {
    SharedReference<Bitmap> process(Bitmap bitmap, BitmapCreator bitmapFactory);

    @ElementAttachment
    CacheKey getKey();

    String getName();
}

/*
 * Forms a chain of rendering contexts through getContainer, where each default method delegates to
 * the parent context when there is one. At the root the fallbacks are: no property match, scale 1,
 * text resolved by the shared ExpressionEvaluator with a null second argument, and applyStyle
 * doing nothing. getAlpha always returns 1 and never delegates.
 */
package app.render;

import app.edit.SharedCache;
import history.ChangeEvent;
import expression.ExpressionEvaluator;

/**
 * 渲染容器上下文
 */
public interface RenderContext {

    default public boolean matchesProperty(String name, String expression) {
        if (getContainer() != null) {
            return getContainer().matchesProperty(name, expression);
        }
        return false;
    }

    RenderContext getContainer();

    void attachLayer(LayerBase v);

    /**
     * 获取当前渲染比例
     *
     * @return 绘制比例
     */
    default public float getScale() {
        if (getContainer() != null) {
            return getContainer().getScale();
        }
        return 1f;
    }

    /**
     * 替换文本变量
     *
     * @param content 文本内容
     * @return 变量替换后文本
     */
    default public String resolveText(String content) {
        if (getContainer() != null) {
            return getContainer().resolveText(content);
        } else {
            ExpressionEvaluator key = SharedCache.obtain(ExpressionEvaluator.class);
            return key.evaluate(content, null);
        }
    }

    /**
     * 应用时钟/计时器
     *
     * @param timer 时钟
     */
    default public void applyStyle(ChangeEvent timer) {
        if (getContainer() != null) {
            getContainer().applyStyle(timer);
        }
    }

    /**
     * 缩放比例
     *
     * @return 获取文字缩放比例
     */
    default public float getAlpha() {
        return 1f;
    }
}

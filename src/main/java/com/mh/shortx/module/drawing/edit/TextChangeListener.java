package com.mh.shortx.module.drawing.edit;

import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import app.render.TextElement;

/**
 * Stand-in written from its callers: writes the text confirmed in the edit dialog into the text
 * layer, which refits and redraws itself. A null text changes nothing.
 */
public class TextChangeListener implements EditTextBottomDilaogFragment.OnTextConfirmListener {
    public final TextElement layer;

    public TextChangeListener(TextElement layer) {
        this.layer = layer;
    }

    @Override
    public void onTextConfirmed(String content) {
        if (layer != null && content != null) {
            layer.applyContent(content);
        }
    }
}

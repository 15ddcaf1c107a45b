package com.mh.shortx.module.drawing.edit;

import com.mh.shortx.ui.dialog.common.EditTextBottomDilaogFragment;

import app.render.QrCodeLayer;

/**
 * Stand-in written from its callers: writes the url or text confirmed in the edit dialog into the
 * qrcode layer, which redraws itself. A null or empty value changes nothing.
 */
public class QrcodeChangeListener implements EditTextBottomDilaogFragment.OnTextConfirmListener {
    public final QrCodeLayer layer;

    public QrcodeChangeListener(QrCodeLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onTextConfirmed(String content) {
        if (layer != null && content != null && !content.isEmpty()) {
            layer.applyContent(content);
        }
    }
}

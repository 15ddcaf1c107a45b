/*
 * Draws a QR code's dark modules as one path of square cells, with bit flags choosing whether the
 * three finder patterns, the other modules, or both are included. draw rounds the target size up
 * to a multiple of the module count so cells fall on whole pixels, builds the path through
 * buildPath at that size, then scales it back down.
 */
package app.selnovik;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public class QrBlockRenderer {
	public static final int FLAG_FINDER = 0x01;
	public static final int FLAG_OTHER = 0x02;
	/**
	 * draw and buildPath use their flags argument; RoundedQrRenderer reads this field as its
	 * corner percentage.
	 */
	public int flags;

	public QrBlockRenderer() {
	}

	public void draw(Canvas canvas, Paint pen, ByteMatrix matrix, float qrSize, int flags) {
		if (matrix == null || canvas == null || pen == null) {
			return;
		}

		// 尺寸不能被模块数整除时，放大后绘制，再缩放回原尺寸
		int size = (int) qrSize;
		int padding = size % matrix.getWidth();
		Matrix transform = null;
		// Example: qrSize 100 with 21 modules gives padding 16, so the path is built at 105 and
		// scaled by 100/105 to end at 100 again.
		if (padding != 0) {
			transform = new Matrix();
			size += matrix.getWidth() - padding;
			float scale = qrSize / size;
			transform.setScale(scale, scale);
			qrSize = size;
		}

		// 按 flags 生成模块路径
		Path path = buildPath(matrix, qrSize, flags);
		if (transform != null) {
			path.transform(transform);
		}
		canvas.drawPath(path, pen);
	}

	public boolean isFinderArea(int x, int y, int width, int height) {
		int offset = 7;
		// Each finder pattern is 7 modules square: with width 21 the top-right one covers x 14 to
		// 20, since 21 - 14 = 7.
		return x < offset && y < offset
				|| width - x <= offset && y < offset
				|| x < offset && height - y <= offset;
	}

	public Path buildPath(@NonNull ByteMatrix matrix, float qrSize, int flags) {
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		// The smaller ratio keeps cells square and keeps the whole code inside qrSize when the
		// matrix is not square.
		float eachBlockWidth = Math.min(qrSize / matrixWidth, qrSize / matrixHeight);
		Path path = new Path();
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				if (matrix.get(x, y) == 1) {
					boolean finder = isFinderArea(x, y, matrixWidth, matrixHeight);
					if ((finder && (flags & FLAG_FINDER) != 0) || (!finder && (flags & FLAG_OTHER) != 0)) {
						float left = x * eachBlockWidth;
						float top = y * eachBlockWidth;
						path.addRect(left, top, left + eachBlockWidth, top + eachBlockWidth, Path.Direction.CW);
					}
				}
			}
		}
		return path;
	}

	public QrBlockRenderer setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public int getFlags() {
		return flags;
	}
}

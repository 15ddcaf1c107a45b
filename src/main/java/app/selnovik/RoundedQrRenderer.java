/*
 * Draws a QR code with rounded modules: each dark module is traced as its own closed outline whose
 * exposed corners are arcs, and each light module gets concave fillets in any corner between two
 * dark neighbours, so adjacent modules merge into smooth shapes. All outlines are gathered into
 * one path and drawn once. The radius comes from the inherited flags field rather than the flags
 * argument, and the base class's size rounding and finder selection are not applied.
 */
package app.selnovik;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public class RoundedQrRenderer extends QrBlockRenderer {

	@Override
	public void draw(Canvas canvas, Paint pen, ByteMatrix matrix, float qrSize, int flags) {
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		float eachBlockWidth = Math.min(qrSize / matrixWidth, qrSize / matrixHeight);
		Path path = new Path();
		// getFlags() is a percentage of block width giving the corner diameter: block 10 and flags
		// 100 give radius 5, so an isolated module becomes a circle.
		float cornerRadius = eachBlockWidth * (getFlags() / 2f) / 100;
		for (int y = 0; y < matrixHeight; y++) {
			for (int x = 0; x < matrixWidth; x++) {
				int left = x - 1, right = x + 1, top = y - 1, bottom = y + 1;
				float minX = eachBlockWidth * x, maxX = minX + eachBlockWidth;
				float minY = eachBlockWidth * y, maxY = minY + eachBlockWidth;
				// Neighbours outside the matrix count as light, so modules on the border round
				// outward.
				boolean canTop = top >= 0 && matrix.get(x, top) == 1;
				boolean canLeft = left >= 0 && matrix.get(left, y) == 1;
				boolean canRight = right < matrixWidth && matrix.get(right, y) == 1;
				boolean canBottom = bottom < matrixHeight && matrix.get(x, bottom) == 1;
				if (matrix.get(x, y) == 1) {
					// A corner rounds only when both sides and the diagonal neighbour are light; a
					// dark diagonal keeps it square so the two modules still touch at that point.
					boolean isRoundTopLeft = !canTop && !canLeft && (left < 0 || top < 0 || matrix.get(left, top) != 1);
					boolean isRoundTopRight = !canTop && !canRight && (right >= matrixWidth || top < 0 || matrix.get(right, top) != 1);
					boolean isRoundBottomRight = !canBottom && !canRight && (right >= matrixWidth || bottom >= matrixHeight || matrix.get(right, bottom) != 1);
					boolean isRoundBottomLeft = !canBottom && !canLeft && (left < 0 || bottom >= matrixHeight || matrix.get(left, bottom) != 1);
					Path current = new Path();
					if (isRoundTopLeft) {
						current.moveTo(minX, minY + cornerRadius);
						// With forceMoveTo false the arc joins the outline; starting at -180 and
						// sweeping 90 traces the quarter from the left side up to the top side.
						current.arcTo(new RectF(minX, minY, minX + cornerRadius * 2, minY + cornerRadius * 2), -180, 90, false);
					} else {
						current.moveTo(minX, minY);
					}
					if (isRoundTopRight) {
						current.lineTo(maxX - cornerRadius, minY);
						current.arcTo(new RectF(maxX - cornerRadius * 2, minY, maxX, minY + cornerRadius * 2), -90, 90, false);
					} else {
						current.lineTo(maxX, minY);
					}
					if (isRoundBottomRight) {
						current.lineTo(maxX, maxY - cornerRadius);
						current.arcTo(new RectF(maxX - cornerRadius * 2, maxY - cornerRadius * 2, maxX, maxY), 0, 90, false);
					} else {
						current.lineTo(maxX, maxY);
					}
					if (isRoundBottomLeft) {
						current.lineTo(minX + cornerRadius, maxY);
						current.arcTo(new RectF(minX, maxY - cornerRadius * 2, minX + cornerRadius * 2, maxY), 90, 90, false);
					} else {
						current.lineTo(minX, maxY);
					}
					current.close();
					path.addPath(current);
				} else {
					// 空白模块：在相邻两个黑色模块的夹角处补出内凹圆角
					if (canTop && canLeft) {
						Path current = new Path();
						current.moveTo(minX, minY + cornerRadius);
						current.lineTo(minX, minY);
						current.lineTo(minX + cornerRadius, minY);
						current.arcTo(new RectF(minX, minY, minX + cornerRadius * 2, minY + cornerRadius * 2), -90, -90, false);
						current.close();
						path.addPath(current);
					}
					if (canTop && canRight) {
						Path current = new Path();
						current.moveTo(maxX - cornerRadius, minY);
						current.lineTo(maxX, minY);
						current.lineTo(maxX, minY + cornerRadius);
						current.arcTo(new RectF(maxX - cornerRadius * 2, minY, maxX, minY + cornerRadius * 2), 0, -90, false);
						current.close();
						path.addPath(current);
					}
					if (canBottom && canRight) {
						Path current = new Path();
						current.moveTo(maxX, maxY - cornerRadius);
						current.lineTo(maxX, maxY);
						current.lineTo(maxX - cornerRadius, maxY);
						current.arcTo(new RectF(maxX - cornerRadius * 2, maxY - cornerRadius * 2, maxX, maxY), 90, -90, false);
						current.close();
						path.addPath(current);
					}
					if (canBottom && canLeft) {
						Path current = new Path();
						current.moveTo(minX + cornerRadius, maxY);
						current.lineTo(minX, maxY);
						current.lineTo(minX, maxY - cornerRadius);
						// Each fillet reuses the same corner square as the matching outer arc, so
						// its curve lines up with the rounded corners of neighbouring dark
						// modules.
						current.arcTo(new RectF(minX, maxY - cornerRadius * 2, minX + cornerRadius * 2, maxY), 180, -90, false);
						current.close();
						path.addPath(current);
					}
				}
			}
		}
		canvas.drawPath(path, pen);
	}
}

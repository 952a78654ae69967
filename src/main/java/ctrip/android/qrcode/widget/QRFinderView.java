/*
 * Draws the camera scan overlay: a darkened mask around the framing rectangle taken from
 * QRCameraManager, a white border with corner marks, a scan line that steps down through the
 * frame, and a centered hint text above it. Each onDraw schedules the next one about 14 ms later,
 * so the line keeps moving while a frame exists. Candidate points come in through
 * addPossibleResultPoint and are rotated between two sets on every draw.
 */
package ctrip.android.qrcode.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import ctrip.android.qrcode.camera.QRCameraManager;
import ctrip.business.util.DeviceInfoUtil;

import java.util.Collection;
import java.util.HashSet;

public final class QRFinderView extends View {

	/**
	 * Decoded and scaled to the frame width on the first draw that has a frame, then reused by
	 * every later draw.
	 */
	Bitmap laserBitmap;
	boolean initialized;


	public QRFinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(0x43040003);
		resultPointColor = resources.getColor(0x43040004);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = QRCameraManager.get(getContext()).getFramingRect();
		// Without a frame nothing is drawn and no further redraw is scheduled, so the animation
		// starts only once something else invalidates the view, such as drawViewfinder.
		if (frame == null) {
			return;
		}

		if(laserBitmap == null){
			Bitmap b = BitmapFactory.decodeResource(getResources(), 0x43020005);
			if(b != null){
				laserBitmap = Bitmap.createScaledBitmap(b, frame.width() , DeviceInfoUtil.getPixelFromDip(7), false);
				// createScaledBitmap can return the source itself when the size already matches,
				// so the source is recycled only when it is a separate bitmap.
				if(b != laserBitmap){
					b.recycle();
				}
			}
		}

		// Start the scan line at the top of the frame on the first draw
		if (!initialized) {
			initialized = true;
			laserY = frame.top;
		}

		int width = getWidth();
		int height = getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(maskColor);
		// The four strips tile everything outside the frame; the +1 on the bottom and right keeps
		// the frame's last row and column unmasked.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 绘制边框
		paint.setColor(Color.WHITE);

		// Each border strip lies inside the frame, 1 dp thick along one edge.
		int borderWidth =  DeviceInfoUtil.getPixelFromDip(1);
		canvas.drawRect(frame.left, frame.top, frame.left + borderWidth, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + borderWidth, paint);
		canvas.drawRect(frame.right - borderWidth, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - borderWidth, frame.right, frame.bottom, paint);


		//绘制四个角
		paint.setColor(0xff65e102);

		// Each corner is two arms, cornerLength long and cornerStrokeWidth thick, placed just
		// outside the frame edges and pushed further out by cornerOffset, which is zero here.
		canvas.drawRect(frame.left - cornerOffset - cornerStrokeWidth, frame.top - cornerOffset, frame.left - cornerOffset,
				frame.top - cornerOffset + cornerLength, paint);
		canvas.drawRect(frame.left - cornerOffset - cornerStrokeWidth, frame.top - cornerOffset - cornerStrokeWidth, frame.left - cornerOffset - cornerStrokeWidth + cornerLength,
				frame.top - cornerOffset, paint);


		canvas.drawRect(frame.right  + cornerOffset, frame.top - cornerOffset, frame.right + cornerOffset + cornerStrokeWidth,
				frame.top - cornerOffset + cornerLength, paint);
		canvas.drawRect(frame.right + cornerOffset + cornerStrokeWidth - cornerLength, frame.top - cornerOffset - cornerStrokeWidth, frame.right + cornerOffset + cornerStrokeWidth,
				frame.top - cornerOffset, paint);


		canvas.drawRect(frame.left - cornerOffset - cornerStrokeWidth, frame.bottom + cornerOffset - cornerLength, frame.left - cornerOffset,
				frame.bottom + cornerOffset, paint);
		canvas.drawRect(frame.left - cornerOffset - cornerStrokeWidth, frame.bottom + cornerOffset, frame.left - cornerOffset - cornerStrokeWidth + cornerLength,
				frame.bottom + cornerOffset + cornerStrokeWidth, paint);


		canvas.drawRect(frame.right  + cornerOffset, frame.bottom + cornerOffset - cornerLength, frame.right + cornerOffset + cornerStrokeWidth,
				frame.bottom + cornerOffset, paint);
		canvas.drawRect(frame.right + cornerOffset + cornerStrokeWidth - cornerLength, frame.bottom + cornerOffset, frame.right + cornerOffset + cornerStrokeWidth,
				frame.bottom + cornerOffset + cornerStrokeWidth, paint);


		// Move the "laser scanner" line down through the frame to show decoding is active
		laserY += 3;
		// Example: with top 100 and bottom 400 the line is drawn at 103, 106, up to 379; the next
		// step gives 382, which passes 380 and sends it back to 100, so it never enters the last
		// 20 px.
		if (laserY >= frame.bottom - 20) {
			laserY = frame.top;
		}

		if (laserBitmap != null) {
			canvas.drawBitmap(laserBitmap, frame.left, laserY, null);
		} else {
			// Used when the bitmap could not be decoded: a 2 px bar inset 4 px on each side, in
			// the corner color still set on the paint.
			canvas.drawRect(frame.left + 4, laserY, frame.right - 4, laserY + 2, paint);
		}

		paint.setColor(Color.WHITE);
		paint.setTextSize(DeviceInfoUtil.getPixelFromDip(15));
		String tip = getResources().getString(0x43060000);
		// Centered horizontally, with the baseline 20 dp above the frame top.
		canvas.drawText(tip, (width  - paint.measureText(tip)) / 2, frame.top - DeviceInfoUtil.getPixelFromDip(20), paint);

		Collection<ResultPoint> currentPossible = possibleResultPoints;
		Collection<ResultPoint> currentLast = lastPossibleResultPoints;
		// Points gathered since the last draw become the last set and a fresh set starts
		// collecting; if none arrived, the last set is dropped to null.
		if (currentPossible.isEmpty()) {
			lastPossibleResultPoints = null;
		} else {
			possibleResultPoints = new HashSet<ResultPoint>(5);
			lastPossibleResultPoints = currentPossible;
			paint.setAlpha(OPAQUE);
			paint.setColor(resultPointColor);
		}
		if (currentLast != null) {
			paint.setAlpha(OPAQUE / 2);
			paint.setColor(resultPointColor);
		}

		// Request another update at the animation interval, but only repaint the framing rect,
		// not the entire viewfinder mask.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
				frame.right, frame.bottom );
	}

	/**
	 * Forces a full redraw, mask included, unlike the periodic call in onDraw that only
	 * invalidates the frame area.
	 */
	public void drawViewfinder() {
		invalidate();
	}

	/**
	 * Adds to whichever set is current; onDraw swaps in a new one, so points added after a draw go
	 * into the next round.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
	}

	/**
	 * These pixel sizes are computed once, when the class loads.
	 */
	private static final int cornerLength = DeviceInfoUtil.getPixelFromDip(26);
	private static final int cornerStrokeWidth = DeviceInfoUtil.getPixelFromDip(1);
	private static final int cornerOffset = DeviceInfoUtil.getPixelFromDip(0);
	private static final int ANIMATION_DELAY = 14;
	private static final int OPAQUE = 0xFF;

	private int laserY;
	private final int maskColor;
	private final int resultPointColor;
	private Paint paint = new Paint();
	private Collection<ResultPoint> possibleResultPoints = new HashSet<ResultPoint>(5);
	private Collection<ResultPoint> lastPossibleResultPoints;

}

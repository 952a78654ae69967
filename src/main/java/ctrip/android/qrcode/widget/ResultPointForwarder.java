/*
 * Adapts ZXing's ResultPointCallback so every candidate point the decoder reports is passed
 * straight to a QRFinderView.
 */
package ctrip.android.qrcode.widget;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ResultPointForwarder implements ResultPointCallback {

	private final QRFinderView finderView;

	public ResultPointForwarder(QRFinderView finderView) {
		this.finderView = finderView;
	}

	public void foundPossibleResultPoint(ResultPoint point) {
		finderView.addPossibleResultPoint(point);
	}

}

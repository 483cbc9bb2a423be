/*
 * Renders a string as a square QR-code bitmap with ZXing, size pixels wide and high. Text is
 * encoded as UTF-8 with no quiet-zone margin, and the short overload uses the lowest
 * error-correction level L. An encoding failure is logged and yields null.
 */
package com.zenvolio.app.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Hashtable;

public class QrCodeUtils {


	public static Bitmap createQrCode(String str, int size){
		return createQrCode(str, ErrorCorrectionLevel.L, size);
	}

	public static Bitmap createQrCode(String str, ErrorCorrectionLevel level, int size){
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, 0);

		Bitmap bitmap= null;
		try {
			// 生成QR二维码位图
			bitmap = new BarcodeEncoder().encodeBitmap(str,
					BarcodeFormat.QR_CODE, size, size, hints);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return bitmap;

	}

}

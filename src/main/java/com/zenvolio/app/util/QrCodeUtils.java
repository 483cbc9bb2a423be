package com.zenvolio.app.util;

import android.graphics.Bitmap;

import com.google.a.g_2;
import com.google.a.h.a.f;
import com.google.a.u;

import java.util.Hashtable;

public class QrCodeUtils {


	public static Bitmap createQrCode(String str, int size){
		return createQrCode(str, f.L, size);
	}

	/**
	 * Draws a square bitmap of size by size pixels with UTF-8 text and zero margin. Returns null
	 * when encoding throws, so callers must check the result.
	 */
	public static Bitmap createQrCode(String str, f level, int size){
		Hashtable<g_2, Object> hints = new Hashtable<g_2, Object>();
		hints.put(g_2.CHARACTER_SET, "utf-8");
		hints.put(g_2.ERROR_CORRECTION, level);
		hints.put(g_2.MARGIN, 0);

		Bitmap bitmap= null;
		try {
			// 生成QR二维码位图
			bitmap = new com.journeyapps.barcodescanner.b_2().b(str,
					com.google.a.a_2.QR_CODE, size, size, hints);
		} catch (u e) {
			e.printStackTrace();
		}
		return bitmap;

	}

}

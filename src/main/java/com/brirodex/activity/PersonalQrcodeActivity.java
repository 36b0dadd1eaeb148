/*
 * Shows the signed-in user's QR code. initdata joins a fixed prefix with StaticDatas.userId,
 * createQRImage encodes it with ZXing into a 100×100 black-and-white bitmap, and the bitmap is put
 * in the image view and recycled on destroy. With no user id nothing is drawn.
 */
package com.brirodex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.brirodex.common.StaticDatas;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码
 */

public class PersonalQrcodeActivity extends BaseActivity {
    private ImageView ivQrCode;
    private Bitmap qrBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.personalqrcode);
        initview();
        initdata();
    }

    private void initview() {
        ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
    }

    private void initdata() {
        try {
            if (StaticDatas.userId != null) {
                //开始创建二维码
                qrBitmap = createQRImage("Mantunsci_"+StaticDatas.userId, 100, 100);
                ivQrCode.setImageBitmap(qrBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null) {
            qrBitmap.recycle();
        }
    }

    private Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // UTF-8 text, level H (about 30% of the code can be damaged and still read) and a
            // one-module quiet zone.
            Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hst.put(EncodeHintType.MARGIN, 1);
            //根据添加的条件生成二维码图
            BitMatrix bitMatrix = null;
            // If encoding fails bitMatrix stays null, the first get below throws, the outer catch
            // returns null and the view is left without an image.
            try {
                bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, width, height, hst);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // Row-major: pixel (x, y) is at y * width + x, so x = 3, y = 2 with width 100 is index
            // 203.
            int[] pixels = new int[width * height];
            // 下面这里按照二维码的算法，逐个生成二维码的图片，
            // 两个for循环是图片横列扫描的结果
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        // Set modules become opaque black, all others opaque white.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // Stride equals width because pixels holds exactly one full row per line.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void backAction(View view) {
        finish();
    }
}

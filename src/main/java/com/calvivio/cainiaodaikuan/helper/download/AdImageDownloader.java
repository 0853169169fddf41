/*
 * Runnable meant for a background thread. It fetches one image URL over HTTP and, on success,
 * stores the decoded bitmap in MyApplication.adBitmap.
 */
package com.calvivio.cainiaodaikuan.helper.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvivio.cainiaodaikuan.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载启动广告图片到MyApplication.adBitmap，失败时保持原值。context未使用，保留调用方的构造形式。
 */
public class AdImageDownloader implements Runnable {
    private String imageUrl;

    public AdImageDownloader(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // Connecting and reading each wait at most 10 seconds; a timeout throws and ends the
            // run with adBitmap untouched.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 skips decoding entirely.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data it cannot decode, and the previous bitmap is
                // kept in that case.
                if (bitmap != null) {
                    MyApplication.adBitmap = bitmap;
                }
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

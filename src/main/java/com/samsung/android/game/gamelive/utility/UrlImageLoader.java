/*
 * Downloads an image over HTTP on a new thread and shows it in an ImageView. The thread buffers
 * the whole response into imageBytes and then messages a Handler, which decodes the bytes and sets
 * the view on the thread that built the loader. url, imageView and imageBytes are fields shared by
 * every load on one instance.
 */
package com.samsung.android.game.gamelive.utility;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageLoader {
	private String url;
	private byte[] imageBytes;
	private ImageView imageView;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				if(imageBytes != null) {
					Bitmap data = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
					imageView.setImageBitmap(data);
				}
			}
		}
		
	};
	
	public void load(String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
		new Thread(downloadTask).start();
	}
	
	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream inputStream = null;
			try {
				URL uri = new URL(url);
				conn = (HttpURLConnection) uri.openConnection();
				conn.setRequestMethod("GET");
				conn.setReadTimeout(10000);
				// A status other than 200, or an IOException, sends no message, so the view keeps
				// its current image.
				if(conn.getResponseCode() == 200) {
					inputStream = conn.getInputStream();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len = -1;
					
					while((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					imageBytes = outputStream.toByteArray();
					outputStream.close();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					return;
				}
			} catch (IOException e) {
				AppLog.debug("GameLive-NormalLoadPictrue", "getPicture caught IOException" + e);
			} finally {
				if(inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						AppLog.debug("GameLive-NormalLoadPictrue", "getPicture caught IOException in file close" + e);
					}
				}
				if(conn != null) {
					conn.disconnect();
				}
			}
		}
		
	};
}

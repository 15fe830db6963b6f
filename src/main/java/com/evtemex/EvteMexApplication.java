/*
 * Prepares process-wide services when the application starts, and empties the image caches on low
 * memory or termination. onCreate passes c.d.e.f.d.a a string key, then passes c.d.a.l.a an object
 * whose inner method returns this application as a Context, before running the setup helpers. Both
 * cleanup callbacks reach the loader through AppManager and swallow any exception.
 */
package com.evtemex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import c.d.a.k;
import c.d.a.l;

import com.evtemex.common.PriviaApp;
import com.evtemex.common.AppManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

/**
 * Process-wide setup. Notification channel, PriviaApp, AppManager and the image loader are
 * initialised in that order in onCreate.
 */
public class EvteMexApplication extends MultiDexApplication {

	/**
	 * 시스템 설정
	 */
	private void initSettings() {
		AppManager.init(this);
	}
	
	
	/**
	 * 이미지로더 Config 설정
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Priority 3 is below the normal thread priority of 5. LIFO loads the most recently
		// requested image first.
		config.threadPriority(3);
		// Only one decoded size per image URI is kept in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();

		// Disk cache file names are MD5 hashes of the image URI.
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);

		config.writeDebugLogs();
		
		ImageLoader.getInstance().init(config.build());
	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26, so older versions skip this entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "tripapp";
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			List<NotificationChannel> notificationChannelList = manager.getNotificationChannels();
			if (notificationChannelList != null) {
				// A channel is created only when at most one channel already exists; for example,
				// with 0 or 1 present it is added, and with 2 or more it is skipped.
				if (notificationChannelList.size() <= 1) {
					NotificationChannel notificationChannel = new NotificationChannel(channelId, "tripapp.mobile", NotificationManager.IMPORTANCE_HIGH);
					notificationChannel.setDescription("");
					notificationChannel.enableLights(true);
					notificationChannel.setLightColor(Color.GREEN);
					notificationChannel.enableVibration(true);
					notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200});
					notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
					manager.createNotificationChannel(notificationChannel);
				}
			}
		}
	}
	
	/**
	 * 시작시 설정 
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		c.d.e.f.d.a(this, "com.kakao.sdk.AppKey");

		l.a(new k() {
			@Override
			public c.d.a.g a() {
				return new c.d.a.g() {

					@Override
					public Context a() {
						return EvteMexApplication.this;
					}
				};
			}
		});

		// Notification channel
		createNotificationChannel();

		PriviaApp.init(this);

		// 기타 설정 
		initSettings();

		//이미지로더 초기화
		initImageLoader(getApplicationContext());
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// Any failure, including a null loader, is caught and printed, so this callback never
		// throws.
		try {
			
			ImageLoader imageLoader = AppManager.getImageLoader();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
		try {
			
			ImageLoader imageLoader = AppManager.getImageLoader();
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

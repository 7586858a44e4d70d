/*
 * Builds a LogDto from the Activity, the device and the user fields of CommonApplication, and
 * starts MessageService with it through the application context. The application's serviceManager
 * field both holds the one manager and marks the channel as started. While that field is set,
 * startFor returns at once. The Activity's Application must be a CommonApplication, because
 * startFor casts it.
 */
package com.valvalio.ec.unitdesk.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.datastore.CommonApplication;

/**
 * Starts and stops the message channel (MessageService) for the logged-in user.
 */
public class ServiceManager {
	private final Context context;

	public ServiceManager(Context context) {
		// Keeps the application context, because the manager lives on in CommonApplication after
		// the Activity that made it has finished.
		this.context = context.getApplicationContext();
	}

	/**
	 * Starts the channel for the logged-in user, with the app and device that the desktop runs on,
	 * unless it runs already.
	 */
	public static void startFor(Activity act) {
		CommonApplication application = (CommonApplication) act.getApplication();
		// Only the first call does the work. Later calls return here for as long as serviceManager
		// is set, and stopService leaves that field as it is.
		if (application.serviceManager != null) {
			return;
		}
		LogDto logDto = new LogDto();
		logDto.appKey = "";
		logDto.appName = act.getString(R.string.app_name);
		logDto.platformCode = "android";
		logDto.platformName = "\u5b89\u5353";
		logDto.platformVersion = Build.VERSION.RELEASE;
		logDto.versionNum = application.versionName;
		// This is "0" when CommonApplication could not read the package info and versionCode kept
		// its default.
		logDto.versionBuildNum = String.valueOf(application.versionCode);
		logDto.versionPagename = act.getPackageName();
		logDto.deviceId = ((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		logDto.deviceType = Build.MODEL;
		logDto.deviceBrand = Build.BRAND;
		// staffId and areaCode are read at this moment, so login must have set them on the
		// application before this call.
		logDto.userId = application.staffId;
		logDto.areaCode = application.areaCode;
		// The field is set before the service is started, so a call made while startService runs
		// also returns early.
		application.serviceManager = new ServiceManager(act);
		application.serviceManager.startService(logDto);
	}

	public void startService(LogDto logDto) {
		Intent intent = new Intent(context, MessageService.class);
		// The extra can carry the LogDto because LogDto is Serializable.
		intent.putExtra(MessageService.LOG_DTO, logDto);
		context.startService(intent);
	}

	public void stopService() {
		context.stopService(new Intent(context, MessageService.class));
	}
}

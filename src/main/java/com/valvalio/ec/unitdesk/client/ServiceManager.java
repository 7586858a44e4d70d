package com.valvalio.ec.unitdesk.client;

import android.content.Context;
import android.content.Intent;

/**
 * Starts and stops the message channel (MessageService) for the logged-in user.
 */
public class ServiceManager {
	private final Context context;

	public ServiceManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startService(LogDto logDto) {
		Intent intent = new Intent(context, MessageService.class);
		intent.putExtra(MessageService.LOG_DTO, logDto);
		context.startService(intent);
	}

	public void stopService() {
		context.stopService(new Intent(context, MessageService.class));
	}
}

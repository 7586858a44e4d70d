/*
 * Sends one register-device request per start command, built from the LogDto that ServiceManager
 * puts in the intent under LOG_DTO. The service keeps no state between commands and offers no
 * binding.
 */
package com.valvalio.ec.unitdesk.client;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valvalio.ec.unitdesk.R;
import com.valvalio.ec.unitdesk.net.ClientRequest;
import com.valvalio.ec.unitdesk.utils.JSONRequest;

import org.json.JSONObject;

/**
 * The message channel: registers the device and user (a LogDto) with the desktop server while the
 * user is logged in.
 */
public class MessageService extends Service {
	static final String LOG_DTO = "logDto";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without the extra, sends nothing and only returns the start mode.
		final LogDto logDto = intent == null ? null : (LogDto) intent.getSerializableExtra(LOG_DTO);
		if (logDto != null) {
			// The anonymous request starts itself: its initializer calls formRequest() once the
			// ClientRequest constructor has run, so nothing keeps a reference to it.
			new ClientRequest(new Handler(), 0) {
				{
					formRequest();
				}

				@Override
				protected JSONRequest appendMainBody() {
					JSONRequest request = new JSONRequest("", "1111", getString(R.string.UNIDESK_ACTION_REGISTER_DEVICE));
					try {
						// The LogDto goes through Gson to JSON text and back into a JSONObject; if
						// that fails, the request is still returned, with no param set.
						request.setParam(new JSONObject(gson.toJson(logDto)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return request;
				}
			};
		}
		// With START_NOT_STICKY, the system does not restart the service after its process is
		// killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Sends tinyurl as the single parameter "tinyurl" to the short-link URL taken from Constants. The
 * whole reply is parsed directly into ShortLink, with no ResultStr wrapper, and sent to the
 * handler as obj. Only after that does LoginRequest's own onPostSuccess run.
 */
package com.valvalio.ec.unitdesk.net.logic;

import android.os.Handler;
import android.os.Message;

import com.valvalio.ec.unitdesk.datastore.Constants;
import com.valvalio.ec.unitdesk.models.desktop.ShortLink;
import com.valvalio.ec.unitdesk.net.LoginRequest;
import com.valvalio.ec.unitdesk.net.RequestException;

public class ShortLinkRequest extends LoginRequest {

	/**
	 * Static final, so it is read once when the class is first initialised, and later changes to
	 * the Constants value are not seen here.
	 */
	private static final String DWZ_URL = Constants.getInstance().shortLinkUrl;
	private String tinyurl;
	
	public ShortLinkRequest(Handler handler, int what, String tinyurl) {
		super(handler, what);
		
		this.tinyurl = tinyurl;
		formRequest(false, DWZ_URL);
	}

	@Override
	protected LoginRequest.RequestParam appendMainBody() {
		
		LoginRequest.RequestParam rp = new LoginRequest.RequestParam();
		rp.with("tinyurl", tinyurl);
		
		return rp;
	}
	
	@Override
	public void onPostSuccess(String results) {
		try
		{
			// If parsing fails, neither the handler message nor super.onPostSuccess runs; the
			// handler gets the failure of onPostFail instead.
			ShortLink shortLink = gson.fromJson(results,
					ShortLink.class);
			Message message = Message.obtain();
			message.obj = shortLink;
			message.what = what;
			handler.sendMessage(message);
			
			// Runs after the handler already has its message; an exception from this call is also
			// caught below, so onPostFail can follow a delivered success.
			super.onPostSuccess(results);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			onPostFail(new RequestException(200, null, e));
		}
		
	}
	
	@Override
	public void onPostFail(Exception e) {
		// Only delegates to LoginRequest.
		super.onPostFail(e);
		
	}
}

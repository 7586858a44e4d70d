package com.valvalio.ecs.mutual.util.bean;

/**
 * What MutualAuth answers: a result code (see ResultCode) and its text, with the ciphertext
 * (encode) or the AuthInfo it holds (validate).
 */
public class AuthResult {

	private String resultCode;

	private String resultMsg;

	private String ciphertext;

	private AuthInfo auth;

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public String getCiphertext() {
		return ciphertext;
	}
	public void setCiphertext(String ciphertext) {
		this.ciphertext = ciphertext;
	}
	public AuthInfo getAuth() {
		return auth;
	}
	public void setAuth(AuthInfo auth) {
		this.auth = auth;
	}
}

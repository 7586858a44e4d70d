/*
 * Holds the identity fields that MutualAuth packs into a token and rebuilds from one; systemId
 * selects the system key and must be non-empty for encode, the other fields may be null.
 */
package com.valvalio.ecs.mutual.util.bean;

public class AuthInfo {

	private String personCode;
	
	
	private String areaCode;
	
	
	/**
	 * Looked up in MutualAuth's system map to find the authCode that signs and checks tokens.
	 */
	private String systemId;
	
	
	private String personName;
	
	
	
	public String getPersonCode() {
		return personCode;
	}
	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getSystemId() {
		return systemId;
	}
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}
	public String getPersonName() {
		return personName;
	}
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	

	
	
	
}

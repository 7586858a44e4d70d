/*
 * Staff lookup response: a repeat flag and one StaffUserInfo.
 */
package com.valvalio.ec.unitdesk.models.http;

public class GetPhoneNumByStaffIdResult {
	public boolean isRepeatStaff;
	public StaffUserInfo user;
}

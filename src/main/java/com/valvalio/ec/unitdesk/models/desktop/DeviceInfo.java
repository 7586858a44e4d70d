/*
 * Flat set of string fields describing the device, operating system and app version.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class DeviceInfo {
    public String operator_name;
    public String device_type;
    public String os_version;
    public String device_brand;
    public String device_model;
    public String device_id;
    public String app_version;
}

/*
 * Wraps one DeviceInfo under the device_info field name.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class DeviceJson {
    public DeviceInfo device_info;
}

/*
 * Area entry with name, code and chosen flag; the three-argument constructor stores its title
 * argument as areaName.
 */
package com.valvalio.ec.unitdesk.models.desktop;

public class AreaInfo {
    public String areaName;
    public String areaCode;
    public boolean isChoose;

    public AreaInfo(String title, String areaCode, boolean isChoose) {
        this.areaName = title;
        this.areaCode = areaCode;
        this.isChoose = isChoose;
    }

    public AreaInfo() {
        super();
    }
}

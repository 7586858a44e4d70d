package com.valvalio.ec.unitdesk.models.desktop;

/**
 * Each field keeps its code name; the trailing comments show sample values.
 */
public class TabContentEle {

    // 4G社区升级

    public String ORGID;// ORGID: "-40  ",

    public String orgType;// orgType: "3",

    public String ODEV_1037;// ODEV_1037: "渠道部-中国电信",

    public String ODEV_1035;// ODEV_1035: "渠道部",

    public String ODEV_1044;// ODEV_1044: "4天",

    /**
     * Numbers arrive as strings like "23.33"; parse them before any arithmetic.
     */
    public String PCMP_1034;// PCMP_1034: "23.33",

    public String PDEV_1041;// PDEV_1041: "0.00",

    public String PDEV_1042;// PDEV_1042: "0.63",

    public String PDEV_1043;// PDEV_1043: "4.00",

    public String PDEV_1038;// PDEV_1038: "0.00",

    public String PDEV_1130;// PDEV_1130: "0",

    public String PCMP_1064;// PCMP_1064: "2.11",

    public String dimVal;// dimVal: "中心城区"

    public String PDEV_1034;// PDEV_1034: "7",

}

/*
 * Sorts a Chinese province or region name, in Chinese or English, into one of five numbered zones
 * by checking it against fixed name lists held in static arrays. A single static lookup walks
 * zones 2 to 5 in order and returns the first zone whose list matches.
 */
package com.velritor.vpnz.data;

public class Province {
    /**
     * Each ZoneN array pairs with ZoneN0 below, which holds the same zone's names in English.
     */
    public static String[] Zone1 = {"香港特别行政区", "澳门特别行政区", "台湾"};
    public static String[] Zone2 = {"北京市", "天津市", "河北省", "山西省", "内蒙古自治区", "辽宁省", "吉林省", "黑龙江省"};
    public static String[] Zone3 = {"上海市", "江苏省", "浙江省", "山东省"};
    public static String[] Zone4 = {"广东省", "广西壮族自治区", "海南省", "福建省", "贵州省", "云南省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区"};
    public static String[] Zone5 = {"安徽省", "重庆市", "西藏自治区", " 四川省", "陕西省", "河南省", "湖北省", "湖南省", "江西省"};

    public static String[] Zone10 = {"Hong Kong Special Administrative Region", "Macao Special Administrative Region", "Taiwan"};
    public static String[] Zone20 = {"Beijing", "Tianjin", "Hebei", "Shanxi", "Inner Mongolia Autonomous Region", "Liaoning Province", "Jilin Province", "Heilongjiang Province"};
    public static String[] Zone30 = {"Shanghai", "Jiangsu", "Zhejiang", "Shandong Province"};
    public static String[] Zone40 = {"Guangdong", "Guangxi Zhuang Autonomous Region", "Hainan Province", "Fujian Province", "Gansu Province", "Qinghai Province", "Ningxia Hui Autonomous Region", "Xinjiang Uygur Autonomous Region", "Guizhou Province", "Yunnan Province"};
    public static String[] Zone50 = {"Anhui Province", "Henan", "Hubei", "Hunan", "Shaanxi Province", "Jiangxi Province", "Sichuan Province", "Chongqing Municipality", "Tibet Autonomous Region"};

    /**
     * Returns 2 to 5 for the first matching zone, or 1 if no list in zones 2 to 5 matches; a null
     * argument makes contains throw NullPointerException.
     */
    public static int checkProvince(String province) {
        for (String pro : Zone20) {
            // The listed name must contain the argument, so partial input works: "Jilin" matches
            // "Jilin Province" and returns 2.
            if (pro.contains(province)) {
                return 2;
            }
        }
        for (String pro : Zone2) {
            if (pro.contains(province)) {
                return 2;
            }
        }
        for (String pro : Zone30) {
            if (pro.contains(province)) {
                return 3;
            }
        }
        for (String pro : Zone3) {
            if (pro.contains(province)) {
                return 3;
            }
        }
        for (String pro : Zone40) {
            if (pro.contains(province)) {
                return 4;
            }
        }
        for (String pro : Zone4) {
            if (pro.contains(province)) {
                return 4;
            }
        }
        for (String pro : Zone50) {
            if (pro.contains(province)) {
                return 5;
            }
        }
        for (String pro : Zone5) {
            if (pro.contains(province)) {
                return 5;
            }
        }
        // Any name not found in zones 2 to 5 falls to zone 1, matching or not.
        return 1;
    }
}

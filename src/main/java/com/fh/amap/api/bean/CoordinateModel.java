/*
 * Gson-mapped shape of the reverse geocoding reply: regeocode holds the formatted address and an
 * addressComponent whose adcode is the area code that weatherInfo takes as its city parameter. The
 * converter fills the fields; there are only getters.
 */
package com.fh.amap.api.bean;

/**
 * 逆地理编码 /v3/geocode/regeo 的结果
 */
public class CoordinateModel {
    private Regeocode regeocode;

    public Regeocode getRegeocode() {
        return regeocode;
    }

    public static class Regeocode {
        private String formatted_address;
        private AddressComponent addressComponent;

        public String getFormatted_address() {
            return formatted_address;
        }

        public AddressComponent getAddressComponent() {
            return addressComponent;
        }
    }

    public static class AddressComponent {
        private String adcode;

        public String getAdcode() {
            return adcode;
        }
    }
}

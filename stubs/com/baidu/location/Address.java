// Stand-in for the Baidu location SDK's address of a fix (not served); filled by LocationClient.
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;

    Address(String province, String city) {
        this.province = province;
        this.city = city;
    }
}

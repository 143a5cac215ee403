/*
 * Serializable holder for one user's shipping address, exposed as public fields with no logic; its
 * province, city, area and address parts match what AddressFormatter.formatAddress takes.
 */
package com.talvidex.lenwave.shopping.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressEntity implements Serializable{
    public int Shipping_ID;

    public int Shipping_UserId;

    public String Shipping_Recipient;

    public String Shipping_Phone;

    public String Shipping_Country;

    public String Shipping_Province;

    public String Shipping_City;

    public String Shipping_Area;

    public String Shipping_Address;

    public String Shipping_Zipcode;

    public boolean Shipping_Selected;
}

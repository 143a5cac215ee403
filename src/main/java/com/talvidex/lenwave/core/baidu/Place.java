/*
 * Place entry from a place search, compared by name and address and hashed by name alone.
 */
package com.talvidex.lenwave.core.baidu;

import java.io.Serializable;

public class Place implements Serializable {
    public String name;
    public String address;
    public String business;
    public Address.Location location;
    public String city;
    public String district;
    public String uid;

    @Override
    public boolean equals(Object o) {

        if(o == null){
            return false;
        }

        // When this object's name or address is null, equality falls back to comparing names only,
        // and a null name is never equal. For example, two places named "X" are equal when this
        // side has a null address.
        if(o instanceof Place){
            if(this.name == null || address == null){
                if(this.name != null){
                    return this.name.equals(((Place) o).name);
                }else{
                    return false;
                }
            }else{
                return this.name.equals(((Place) o).name) && address.equals(((Place) o).address);
            }
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}

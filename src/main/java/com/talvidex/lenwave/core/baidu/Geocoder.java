/*
 * URL builder paired with a response type holding a status code and an Address result.
 */
package com.talvidex.lenwave.core.baidu;

import java.io.Serializable;

public class Geocoder extends UrlBuilder {
    class Response implements Serializable {
        public int status;
        public Address result;
    }

    protected Geocoder() {
        super(null);
    }
}

/*
 * Builds a GET URL by appending name=value pairs. The constructor adds mcode and then ak first, so
 * every URL begins with those two parameters.
 */
package com.talvidex.lenwave.core.baidu;

public abstract class UrlBuilder {
    private String url;
    public final String mcode = "YOUR_MCODE";

    public UrlBuilder(String baseUrl) {
        url = baseUrl;
        addMcode();
        addAccessKey();
    }

    private void addAccessKey() {
        addParam("ak", "YOUR_BAIDU_AK");
    }

    private void addMcode() {
        addParam("mcode", "YOUR_MCODE");
    }

    public void setOutput(String format) {
        addParam("output", format);
    }

    public void addParam(String name, String value) {
        // The first parameter is joined with "?" and later ones with "&". Values are appended
        // exactly as given, without encoding.
        int qm = url.lastIndexOf("?");
        if (qm < 0) {
            url += "?";
            url += name + "=" + value;
        } else {
            url += "&" + name + "=" + value;
        }
    }

    public String getUrl() {
        return url;
    }
}

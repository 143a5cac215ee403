// Stand-in for afinal (net.tsz.afinal, not served): the result callback of a FinalHttp request, called on the
// main thread. onSuccess gets the response body (a String) or, for a download, the File.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

    /** Bytes received so far (current) out of count (-1 when the length is unknown); downloads only. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status of a failed response, or 0 when no response arrived. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}

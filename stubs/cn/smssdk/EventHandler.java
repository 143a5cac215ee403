// Stand-in for SMSSDK's event handler (not served): SMSSDK calls afterEvent(event, result, data)
// on the main thread; result is SMSSDK.RESULT_COMPLETE or an error whose data is a Throwable.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}

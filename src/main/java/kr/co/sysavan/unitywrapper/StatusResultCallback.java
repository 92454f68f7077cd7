package kr.co.sysavan.unitywrapper;

/**
 * Gson value sent to Unity as {"result":<status>}.
 */
public class StatusResultCallback {
    private final int result;

    private StatusResultCallback(int _result) {
        result = _result;
    }

    public static StatusResultCallback result(int result) {
        return new StatusResultCallback(result);
    }
}

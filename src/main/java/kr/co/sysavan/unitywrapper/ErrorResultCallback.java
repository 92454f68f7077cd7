package kr.co.sysavan.unitywrapper;

/**
 * Gson value sent to Unity as {"code":<error code>}.
 */
public class ErrorResultCallback {
    private final int code;

    public ErrorResultCallback(int _code) {
        code = _code;
    }
}

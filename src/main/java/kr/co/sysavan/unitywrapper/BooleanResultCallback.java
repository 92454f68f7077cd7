package kr.co.sysavan.unitywrapper;

/**
 * Gson value sent to Unity as {"result":true|false}.
 */
public class BooleanResultCallback {
    private final boolean result;

    private BooleanResultCallback(boolean _result) {
        result = _result;
    }

    public static BooleanResultCallback result(boolean result) {
        return new BooleanResultCallback(result);
    }
}

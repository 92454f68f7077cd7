/*
 * Packs a caller-supplied identifier and a result into one object and delivers it to Unity through
 * UnityPlayer.UnitySendMessage on the PinkfongID game object. Each typed constructor turns its
 * result into a JSON string with Gson and stores it in value. The Send methods then serialize the
 * whole payload again, so Unity receives something like {"identifier":"req1","value":"[\"a\"]"},
 * where value is JSON text nested inside JSON. Build the payload first, then call the Send method
 * whose Unity method name fits the kind of result.
 */
package kr.co.sysavan.unitywrapper;

import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import kr.co.sysavan.pinkfongid.PinkfongID;
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts;

public class CallbackPayload {
    private static final String LOGTAG = "CallbackPayload";
    /**
     * Unity method names that the Send methods target. UnitySendMessage calls these methods by
     * name, so renaming one here needs a matching rename in the receiving Unity script.
     */
    private static final String UNITY_FUNCTION_NAME_OwnedItem = "OnMembershipCallback";
    private static final String UNITY_FUNCTION_NAME_OwnedItem_Error = "OnMembershipCallbackError";
    private static final String UNITY_FUNCTION_NAME = "OnPIDCallback";
    private static final String UNITY_FUNCTION_NAME_NEWPID = "OnAndroidPIDCallback";
    private static final String UNITY_FUNCTION_NAME_GEOIP = "OnPIDCheckGeoIPCallback";
    private static final String UNITY_FUNCTION_NAME_BooleanResult = "OnBooleanResultCallback";
    private static final String UNITY_FUNCTION_NAME_StatusResult = "OnStatusResult";
    private static final String UNITY_FUNCTION_NAME_PurchaseSync = "OnPurchaseSyncCallback";
    private static final String UNITY_GAME_OBJECT = "PinkfongID";

    /**
     * The Send methods serialize both fields. Gson skips the static constants, so Unity sees only
     * identifier and value.
     */
    private String identifier;
    private String value;

    /**
     * Takes value as already-formatted text and sends it unchanged inside the payload.
     */
    public CallbackPayload(String _identifier, String _value) {
        identifier = _identifier;
        value = _value;
    }

    /**
     * Each typed constructor picks its convertJson overload by the static type of its second
     * argument.
     */
    public CallbackPayload(String _identifier, PinkfongID.CheckGeoIPResult result) {
        this(_identifier, convertJson(result));
    }
    public CallbackPayload(String _identifier, BooleanResultCallback cbResult) {
        this(_identifier, convertJson(cbResult));
    }
    public CallbackPayload(String _identifier, PinkfongID.LoginResult loginResult) {
        this(_identifier, convertJson(loginResult));
    }
    public CallbackPayload(String _identifier, StatusResultCallback cbResult) {
        this(_identifier, convertJson(cbResult));
    }

    public CallbackPayload(String _identifier, List<String> ownedItems) {
        this(_identifier, convertJson(ownedItems));
    }

    public CallbackPayload(String _identifier, IAPReceipts purchaseReceipt) {
        this(_identifier, convertJson(purchaseReceipt));
    }

    public CallbackPayload(String _indentifier, ErrorResultCallback errorResultCallback) {
        this(_indentifier, convertJson(errorResultCallback));
    }

    /**
     * Leaves both fields null. Gson omits null fields by default, so sending this payload yields
     * {}.
     */
    public CallbackPayload() {
    }



    /**
     * Each overload serializes its input with a new Gson instance; most also log the input's
     * string form first.
     */
    private static String convertJson(PinkfongID.CheckGeoIPResult result) {
        Log.d(LOGTAG, "convertJson is called " + result);
        return new Gson().toJson(result);
    }

    private static String convertJson(IAPReceipts purchaseReceipt) {
        Log.d(LOGTAG, "convertJson is called " + purchaseReceipt);
        return new Gson().toJson(purchaseReceipt);
    }

    private static String convertJson(PinkfongID.LoginResult result) {
        Log.d(LOGTAG, "convertJson is called " + result);
        return new Gson().toJson(result);
    }

    private static String convertJson(BooleanResultCallback result) {
        Log.d(LOGTAG, "convertJson is called " + result);
        return new Gson().toJson(result);
    }

    private static String convertJson(StatusResultCallback result) {
        Log.d(LOGTAG, "convertJson is called " + result);
        return new Gson().toJson(result);
    }
    private static String convertJson(ErrorResultCallback callback) {
        return new Gson().toJson(callback);
    }

    /**
     * Produces a JSON array such as ["a","b"]; an empty list gives [].
     */
    static private String convertJson(List<String> ownedItems) {
        //Unity 3D에서 사용 할 수 있는 String Array List형태로 변환해야 한다.
        return new Gson().toJson(ownedItems);
    }

    /**
     * The message is this whole object serialized, not value alone.
     */
    public void SendMessage() {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME, new Gson().toJson(this));
    }

    public void SendMessageForNewPID() {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_NEWPID, new Gson().toJson(this));
    }

    public void SendMessageGeoIP() {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_GEOIP, new Gson().toJson(this));
    }
    public void SendKidslockMessage() {
        Log.d(LOGTAG, "SendKidslockMessage : ");
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_BooleanResult, new Gson().toJson(this));
    }
    public void SendOwnedItemMessage() {
        Log.d(LOGTAG, "SendOwnedItemMessage : ");
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_OwnedItem, new Gson().toJson(this));
    }
    /**
     * Targets the error method name, while SendOwnedItemMessage targets OnMembershipCallback; both
     * send the whole payload.
     */
    public void SendOwnedItemErrorMessage() {
        Log.d(LOGTAG, "SendOwnedItemErrorMessage");
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_OwnedItem_Error, new Gson().toJson(this));
    }

    public void SendPurchaseSyncMessage() {
        Log.d(LOGTAG, "SendOwnedItemMessage : ");
        // Sends the fixed text Sync instead of the serialized payload, so identifier and value
        // never reach Unity through this method.
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_PurchaseSync, "Sync");
    }

    public void SendStatusResultMessage() {
        Log.d(LOGTAG, "SendStatusResultMessage : ");
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, UNITY_FUNCTION_NAME_StatusResult, new Gson().toJson(this));
    }

}

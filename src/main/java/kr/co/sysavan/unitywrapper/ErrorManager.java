/*
 * Builds Unity replies for one identified request. An error code, or a Result.Error reduced to its
 * code, becomes an error payload, and an empty reply is an empty list sent as the owned-item
 * message.
 */
package kr.co.sysavan.unitywrapper;

import java.util.ArrayList;

import kr.co.sysavan.pinkfongid.membership.data.Result;

/**
 * Sends the membership error and empty replies to Unity.
 */
public class ErrorManager {
    public static void sendErrorCallback(String identifier, int code) {
        new CallbackPayload(identifier, new ErrorResultCallback(code)).SendOwnedItemErrorMessage();
    }

    public static void sendErrorCallback(String identifier, Result.Error error) {
        // Only the numeric code of the wrapped error reaches Unity.
        sendErrorCallback(identifier, error.getError().getCode());
    }

    public static void sendEmptyCallback(String identifier) {
        new CallbackPayload(identifier, new ArrayList<String>()).SendOwnedItemMessage();
    }
}

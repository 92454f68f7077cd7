/*
 * Exposes static entry points that start login, account, purchase and membership flows and report
 * each outcome back to Unity through CallbackPayload. Each reply is tagged with the caller's
 * identifier so Unity can match it to its request. Screen-based flows go to PIDWrapperActivity,
 * account calls go to the PinkfongID singleton, and store and membership calls go to
 * MembershipManager, which setupSDK initialises. Calls that show SDK UI first move onto the
 * activity's UI thread with runOnUiThread. Purchase and sync results share one pattern: a
 * non-empty owned-item list goes to OnMembershipCallback, and an empty list or an error goes
 * through ErrorManager.
 */
package kr.co.sysavan.unitywrapper;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import kr.co.sysavan.pinkfongid.PinkfongID;
import kr.co.sysavan.pinkfongid.membership.Config;
import kr.co.sysavan.pinkfongid.membership.MembershipManager;
import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams;
import kr.co.sysavan.pinkfongid.membership_google.Security;

public class PIDWrapper {
    private static final String LOGTAG = "Android_Wrapper";
    /**
     * The key length must exceed this, so only an empty Google key is rejected.
     */
    private static final int MINIMUM_STRING_LENGTH = 0;
    /**
     * setupSDK treats only this value as Google; every other market type takes the Amazon branch.
     */
    private static final int MARKET_GOOGLE = 0;
    /**
     * checkTestCallback toggles this to alternate its replies. Because it is static, all callers
     * share it.
     */
    private static boolean isTest = false;

    /**
     * Only logs; the SDK is set up in setupSDK.
     */
    public static void init() {
        Log.d(LOGTAG, "init is called ");
    }

    public static void login(final Activity activity, final String identifier) {
        Log.d(LOGTAG, "login is called ");
        // PIDWrapperActivity runs the login screen and receives identifier; this method sends
        // nothing to Unity itself.
        PIDWrapperActivity.startActivityForLogin(activity, identifier);
    }

    public static void signup(final Activity activity, final String identifier) {
        Log.d(LOGTAG, "signup is called ");
        PIDWrapperActivity.startActivityForSignup(activity, identifier);
    }

    public static void logout(final Activity activity, final String identifier) {
        // logoutAsync runs on the UI thread. Once it completes, Unity gets a successful
        // LoginResult on OnPIDCallback with both other fields null.
        activity.runOnUiThread(() -> PinkfongID.getInstance(activity).logoutAsync(true, () -> {
                    Log.d(LOGTAG, "Logout called from sdk");
                    new CallbackPayload(identifier, new PinkfongID.LoginResult(true, null, null)).SendMessage();
                }));

    }

    public static void profile(final Activity activity, final String identifier) {

        Log.d(LOGTAG, "profile is called ");
        PIDWrapperActivity.startActivityForProfile(activity, identifier);
    }

    public static void fetchUserInfo(final Activity activity, final String identifier) {
        // Only the success flag reaches Unity. The user info itself is logged as raw JSON and not
        // forwarded.
        PinkfongID.getInstance(activity).fetchUserInfoAsync(fetchUserInfoResult -> {
            Log.d(LOGTAG, "onFetchUserInfoAsyncComplete ?" + fetchUserInfoResult.getRawJson());
            new CallbackPayload(identifier, new PinkfongID.LoginResult(fetchUserInfoResult.isSuccess(), null, null)).SendMessage();
        });
    }

    public static void performActionWithFreshTokens(final Activity activity, final String identifier, final boolean isHardRefresh) {
        // isHardRefresh is passed to the SDK. The access token travels in the third LoginResult
        // field, and whatever getAccessToken returns is sent together with the success flag.
        PinkfongID.getInstance(activity).fetchAccessTokenAsync(isHardRefresh, null,
                new PinkfongID.FetchAccessTokenAsyncCallback() {
                    @Override
                    public void onFetchAccessTokenAsyncComplete(PinkfongID.FetchAccessTokenResult fetchAccessTokenResult) {
                        Log.d(LOGTAG, "onFetchAccessTokenAsyncComplete ?" + fetchAccessTokenResult.isSuccess());
                        new CallbackPayload(identifier, new PinkfongID.LoginResult(fetchAccessTokenResult.isSuccess(), null, fetchAccessTokenResult.getAccessToken())).SendMessage();
                    }
                });
    }

    public static void checkGeoIP(final Activity activity, final String identifier) {
        // The geo IP result is serialized whole and sent to OnPIDCheckGeoIPCallback rather than
        // OnPIDCallback.
        PinkfongID.getInstance(activity).checkGeoIPAsync(result -> new CallbackPayload(identifier, result)
                .SendMessageGeoIP());
    }


    /**
     * Logs its arguments, then initialises MembershipManager on the UI thread. A marketType of 0
     * goes through setupForGoogleMarket; any other value builds an Amazon config with isTestMode
     * applied to both market and server. marketErrorGooglePlayLic and isLandscape are used only on
     * the Google path.
     */
    public static void setupSDK(final Activity activity, final String encodingKey, final int marketType, final long timeout, final boolean isTestMode, final String marketErrorGooglePlayLic, final boolean isLandscape) {
        Log.d(LOGTAG, "setupSDK enable amzon" + marketType);
        Log.d(LOGTAG, "setupSDK publicEncodingKey" + encodingKey);
        Log.d(LOGTAG, "setupSDK isTestMode" + isTestMode);
        Log.d(LOGTAG, "setupSDK forceLandsacpe" + isLandscape);
        Log.d(LOGTAG, "setupSDK sdk version" + MembershipManager.version);
        activity.runOnUiThread(() -> {
            if (marketType == MARKET_GOOGLE) {
                Log.d(LOGTAG, "Google Market ");
                PIDWrapper.setupForGoogleMarket(activity, encodingKey, marketErrorGooglePlayLic, isLandscape, isTestMode);
            } else {
                Log.d(LOGTAG, "amazon Market ");
                Config config = Config.newBuilder()
                        .setMarket(new Config.Market.Amazon(isTestMode))
                        .setServer(new Config.Server.Interactive(isTestMode, 10000, 1))
                        .build();
                // The Amazon path initialises with the application context, while the Google path
                // uses the activity's base context.
                MembershipManager.init(activity.getApplicationContext(), config);
            }

        });
    }

    private static void setupForGoogleMarket(Activity activity, String encodingKey, String marketErrorGooglePlayLic, boolean isLandscape, boolean isTestMode) {
        // An empty key skips initialisation and only logs marketErrorGooglePlayLic.
        // MembershipManager is then left uninitialised by this call, and no callback reaches
        // Unity.
        if (encodingKey.length() > MINIMUM_STRING_LENGTH) {
            Config config = setupOriention(isLandscape, isTestMode);
            // The public key is stored in the static Security field before MembershipManager.init
            // runs.
            Security.BASE_64_ENCODED_PUBLIC_KEY = encodingKey;
            MembershipManager.init(activity.getBaseContext(), config);
        } else {
            Log.d(LOGTAG, "setupSDK init Error " + marketErrorGooglePlayLic);
        }
    }

    /**
     * Both configs use the Google market and the same server settings. They differ only in that
     * portrait adds setScreenVertical, so landscape keeps the builder's default orientation.
     */
    private static Config setupOriention(boolean isLandscape, boolean isTestMode) {
        if (isLandscape) {
            return Config.newBuilder()
                    .setMarket(Config.Market.Google.INSTANCE)
                    .setServer(new Config.Server.Interactive(isTestMode, 10000, 1))
                    .build();
        } else {
            return Config.newBuilder()
                    .setMarket(Config.Market.Google.INSTANCE)
                    .setServer(new Config.Server.Interactive(isTestMode, 10000, 1))
                    .setScreenVertical().build();
        }
    }


    /**
     * Alternates replies across calls. The first call sends an error callback with code 200, the
     * second an empty callback, the third an error again, and so on.
     */
    public static void checkTestCallback(Activity activity, String identifier) {
        if (isTest == false) {
            isTest = true;
            ErrorManager.sendErrorCallback(identifier, 200);
        } else {
            isTest = false;
            ErrorManager.sendEmptyCallback(identifier);
        }

    }

    public static void purchaseInSubs(final Activity activity, final String productID, final String identifier) {
        Log.d(LOGTAG, "purchaseInSubs" + productID);
        Log.d(LOGTAG, "purchaseInSubs" + identifier);
        // Starts a subscription purchase for productID, and the callback maps the outcome to a
        // Unity message.
        MembershipManager.purchaseSubs(new PurchaseParams.Google.Subs.Builder(activity).setCallback(result -> {


            if (result instanceof Result.Success) {

                Log.d(LOGTAG, "Result.Success");
                // This unchecked cast assumes the success data is a list of product strings.
                Result.Success<? extends List<String>> successResult = (Result.Success<? extends List<String>>) result;

                // A non-empty list is sent as a JSON array to OnMembershipCallback; for example,
                // one owned item yields a one-element array.
                if (successResult.getData().size() > 0) {
                    new CallbackPayload(identifier, successResult.getData()).SendOwnedItemMessage();
                } else {
                    Log.d(LOGTAG, "Result.Success but No OwnedItems");
                    ErrorManager.sendEmptyCallback(identifier);
                }
            } else {
                Log.d(LOGTAG, "Result.Failure");
                // A failed result that is not a Result.Error sends nothing, so Unity gets no reply
                // for that identifier.
                if (result instanceof Result.Error) {
                    ErrorManager.sendErrorCallback(identifier, (Result.Error) result);
                }

            }

            // The callback must return a value, so null is returned.
            return null;
        }).setSku(productID).build());
    }

    public static void purchaseInApp(final Activity activity, final String productID, final String identifier) {
        Log.d(LOGTAG, "purchaseInSubs" + productID);
        Log.d(LOGTAG, "purchaseInSubs" + identifier);
        // Same flow as purchaseInSubs but for a non-consumable in-app product, with identical
        // handling of success, empty and error results.
        MembershipManager.purchaseInApp(new PurchaseParams.Google.NonConsume.Builder(activity).setCallback(result -> {


            if (result instanceof Result.Success) {

                Log.d(LOGTAG, "Result.Success");
                Result.Success<? extends List<String>> successResult = (Result.Success<? extends List<String>>) result;

                if (successResult.getData().size() > 0) {
                    new CallbackPayload(identifier, successResult.getData()).SendOwnedItemMessage();
                } else {
                    Log.d(LOGTAG, "Result.Success but No OwnedItems");
                    ErrorManager.sendEmptyCallback(identifier);
                }
            } else {
                Log.d(LOGTAG, "Result.Failure");
                if (result instanceof Result.Error) {
                    ErrorManager.sendErrorCallback(identifier, (Result.Error) result);
                }

            }

            return null;
        }).setSku(productID).build());
    }

    /**
     * Returns the same version string that setupSDK logs.
     */
    public static String getSDKVersion() {
        return MembershipManager.version;
    }

    public static void startMembershipPage(final Activity activity) {
        Log.d(LOGTAG, "startMembershipPage");
        // Opens the membership screen on the UI thread, passing a fixed string instead of a
        // caller-supplied identifier.
        activity.runOnUiThread(() ->
                PIDWrapperActivity.startActivityForMembership(activity, "Hello")
        );
    }

    public static void getVSKUS(final Activity activity, String identifier) {
        // Reads the owned VSKU list synchronously and replies on the calling thread. An empty list
        // goes to the empty callback.
        if (MembershipManager.getOwnedVSKUs().size() > 0) {
            new CallbackPayload(identifier, MembershipManager.getOwnedVSKUs()).SendOwnedItemMessage();
        } else {
            Log.d(LOGTAG, "Result.Success but No OwnedItems");
            ErrorManager.sendEmptyCallback(identifier);
        }
    }

    public static void syncSDK(final Activity activity, final String identifier) {
        Log.d(LOGTAG, "syncSDK");
        MembershipManager.sync(new SyncParams.Builder().setCallback(result -> {

            // Sync results follow the purchase pattern: a non-empty list goes to
            // OnMembershipCallback, an empty list to the empty callback, a Result.Error to the
            // error callback, and any other result goes unanswered.
            if (result instanceof Result.Success) {

                Log.d(LOGTAG, "Result.Success");
                Result.Success<? extends List<String>> successResult = (Result.Success<? extends List<String>>) result;

                if (successResult.getData().size() > 0) {
                    new CallbackPayload(identifier, successResult.getData()).SendOwnedItemMessage();
                } else {
                    Log.d(LOGTAG, "Result.Success but No OwnedItems");
                    ErrorManager.sendEmptyCallback(identifier);
                }
            } else {
                Log.d(LOGTAG, "Result.Failure");
                if (result instanceof Result.Error) {
                    ErrorManager.sendErrorCallback(identifier, (Result.Error) result);
                }
            }

            return null;
        }).build());
    }

    public static void showKidsLock(final Activity activity, String identifier) {
        Log.d(LOGTAG, "showKidsLock");
        // Shows the kids lock on the UI thread. The first lambda reports true and the second
        // false, both through OnBooleanResultCallback, with a serialized BooleanResultCallback as
        // value.
        activity.runOnUiThread(() ->
                MembershipManager.showKidsLock(activity, () -> {
                    Log.d(LOGTAG, "Success");
                    new CallbackPayload(identifier, BooleanResultCallback.result(true)).SendKidslockMessage();
                    return null;
                }, () -> {
                            Log.d(LOGTAG, "False");
                            new CallbackPayload(identifier, BooleanResultCallback.result(false)).SendKidslockMessage();
                            return null;
                        }
                )
        );
    }


    public static void showLogoutConfirmPopupIfNeed(final Activity activity, String identifier) {
        activity.runOnUiThread(() -> {
            // Whatever integer status the popup passes back is wrapped in a StatusResultCallback
            // and sent to OnStatusResult.
            MembershipManager.showLogoutConfirmPopupIfNeed(activity, (Integer status) -> {
                new CallbackPayload(identifier, StatusResultCallback.result(status)).SendStatusResultMessage();
                return null;
            });
        });


    }


    public static void moveMoreApps(final Activity activity) {
        Log.d(LOGTAG, "moveMoreApps");
        // Opens the more-apps screen on the UI thread with a fixed string as identifier; this
        // method reports nothing back to Unity.
        activity.runOnUiThread(() ->
                PIDWrapperActivity.startActivityForMoreApps(activity, "Hello")
        );
    }


}

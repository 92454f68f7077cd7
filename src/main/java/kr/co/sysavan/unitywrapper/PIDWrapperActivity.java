/*
 * A static starter puts a request type and the caller's identifier into the Intent, and onCreate
 * reads both and dispatches on the type. Sign-in, sign-up and profile go through PinkfongID, and
 * their LoginResult is sent back tagged with the identifier. The membership page and MoreApps
 * return through onActivityResult, which finishes in every case. A purchase sync message is sent
 * only after the membership page. No reply is sent after MoreApps.
 */
package kr.co.sysavan.unitywrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import kr.co.sysavan.moreapps.MoreAppsActivity;
import kr.co.sysavan.pinkfongid.PinkfongID;
import kr.co.sysavan.pinkfongid.membership.MembershipManager;
import kr.co.sysavan.pinkfongid.membership.ui.BaseProductActivity;

/**
 * Runs one request that needs an Activity of its own (sign-in flows, the membership page, MoreApps),
 * replies to Unity and finishes.
 */
public class PIDWrapperActivity extends Activity {
    private static final String LOGTAG = "PIDWrapperActivity";
    private static final String EXTRA_REQUEST = "request";
    private static final String EXTRA_IDENTIFIER = "identifier";
    /**
     * These are the request types carried in the Intent. The value 0 is the default when the extra
     * is missing, matches no case and finishes at once.
     */
    private static final int TYPE_LOGIN = 1;
    private static final int TYPE_SIGNUP = 2;
    private static final int TYPE_PROFILE = 3;
    private static final int TYPE_MEMBERSHIP = 4;
    private static final int TYPE_MOREAPPS = 5;

    /**
     * Read from the Intent in onCreate and kept until the asynchronous callback replies. A missing
     * extra leaves it null, and that null goes into the payload.
     */
    private String identifier;

    public static void startActivityForLogin(Activity activity, String identifier) {
        start(activity, TYPE_LOGIN, identifier);
    }

    public static void startActivityForSignup(Activity activity, String identifier) {
        start(activity, TYPE_SIGNUP, identifier);
    }

    public static void startActivityForProfile(Activity activity, String identifier) {
        start(activity, TYPE_PROFILE, identifier);
    }

    public static void startActivityForMembership(Activity activity, String identifier) {
        start(activity, TYPE_MEMBERSHIP, identifier);
    }

    public static void startActivityForMoreApps(Activity activity, String identifier) {
        start(activity, TYPE_MOREAPPS, identifier);
    }

    /**
     * Each public starter ends here, and only the request type differs between them.
     */
    private static void start(Activity activity, int request, String identifier) {
        activity.startActivity(new Intent(activity, PIDWrapperActivity.class)
                .putExtra(EXTRA_REQUEST, request)
                .putExtra(EXTRA_IDENTIFIER, identifier));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        identifier = getIntent().getStringExtra(EXTRA_IDENTIFIER);
        int request = getIntent().getIntExtra(EXTRA_REQUEST, 0);
        Log.d(LOGTAG, "request " + request);
        PinkfongID pinkfongID = PinkfongID.getInstance(this);
        switch (request) {
            case TYPE_LOGIN:
                // The method reference takes the LoginResult, so login, signup and profile all
                // reply and finish the same way.
                pinkfongID.loginAsync(this, this::replyAndFinish);
                break;
            case TYPE_SIGNUP:
                pinkfongID.signupAsync(this, this::replyAndFinish);
                break;
            case TYPE_PROFILE:
                pinkfongID.showProfileAsync(this, this::replyAndFinish);
                break;
            case TYPE_MEMBERSHIP:
                // No reply is sent here. The REQUEST_MEMBERSHIP code comes back in
                // onActivityResult, which then sends the purchase sync message.
                MembershipManager.startMembershipActivity(this, BaseProductActivity.REQUEST_MEMBERSHIP);
                break;
            case TYPE_MOREAPPS:
                // TYPE_MOREAPPS is reused as the request code, and onActivityResult only finishes
                // for it.
                startActivityForResult(new Intent(this, MoreAppsActivity.class), TYPE_MOREAPPS);
                break;
            default:
                finish();
        }
    }

    /**
     * The identifier saved in onCreate lets Unity match this reply to its call.
     */
    private void replyAndFinish(PinkfongID.LoginResult loginResult) {
        new CallbackPayload(identifier, loginResult).SendMessageForNewPID();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the membership page triggers a sync. Any other result just finishes without a
        // reply.
        if (requestCode == BaseProductActivity.REQUEST_MEMBERSHIP) {
            new CallbackPayload().SendPurchaseSyncMessage();
        }
        finish();
    }
}

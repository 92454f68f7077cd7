// Stand-in for the sign-in service: one local account kept in SharedPreferences. Login and sign-up sign it in
// with a generated access token, logout signs it out; every callback is posted to the main looper.
package kr.co.sysavan.pinkfongid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;
import java.util.UUID;

public class PinkfongID {
    private static final String USER_ID = "user_id";
    private static final String ACCESS_TOKEN = "access_token";
    private static PinkfongID instance;

    private final SharedPreferences prefs;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String userId;
    private String accessToken;

    // Gson turns these into the JSON Unity reads, so the field names are the keys.
    public static class LoginResult {
        public final boolean isSuccess;
        public final String userId;
        public final String accessToken;

        public LoginResult(boolean isSuccess, String userId, String accessToken) {
            this.isSuccess = isSuccess;
            this.userId = userId;
            this.accessToken = accessToken;
        }
    }

    public static class CheckGeoIPResult {
        public final boolean isSuccess;
        public final String countryCode;

        public CheckGeoIPResult(boolean isSuccess, String countryCode) {
            this.isSuccess = isSuccess;
            this.countryCode = countryCode;
        }
    }

    public static class FetchAccessTokenResult {
        private final String accessToken;

        FetchAccessTokenResult(String accessToken) { this.accessToken = accessToken; }
        public boolean isSuccess() { return accessToken != null; }
        public String getAccessToken() { return accessToken; }
    }

    public static class FetchUserInfoResult {
        private final String rawJson;

        FetchUserInfoResult(String rawJson) { this.rawJson = rawJson; }
        public boolean isSuccess() { return rawJson != null; }
        public String getRawJson() { return rawJson; }
    }

    public interface LoginAsyncCallback { void onLoginAsyncComplete(LoginResult result); }
    public interface LogoutAsyncCallback { void onLogoutAsyncComplete(); }
    public interface FetchUserInfoAsyncCallback { void onFetchUserInfoAsyncComplete(FetchUserInfoResult result); }
    public interface FetchAccessTokenAsyncCallback { void onFetchAccessTokenAsyncComplete(FetchAccessTokenResult result); }
    public interface CheckGeoIPAsyncCallback { void onCheckGeoIPAsyncComplete(CheckGeoIPResult result); }

    public static synchronized PinkfongID getInstance(Context context) {
        if (instance == null) instance = new PinkfongID(context.getApplicationContext());
        return instance;
    }

    private PinkfongID(Context context) {
        prefs = context.getSharedPreferences("pinkfongid", Context.MODE_PRIVATE);
        sync();
    }

    // Re-reads the stored account state.
    public void sync() {
        userId = prefs.getString(USER_ID, null);
        accessToken = prefs.getString(ACCESS_TOKEN, null);
    }

    public boolean isLoggedIn() { return accessToken != null; }

    // The user id while signed in, else null.
    public String getUserId() { return isLoggedIn() ? userId : null; }

    public String getAccessToken() { return accessToken; }

    private void save(String newUserId, String newToken) {
        userId = newUserId;
        accessToken = newToken;
        prefs.edit().putString(USER_ID, newUserId).putString(ACCESS_TOKEN, newToken).apply();
    }

    private static String newId() { return UUID.randomUUID().toString(); }

    private LoginResult signIn(String id) {
        save(id, newId());
        return new LoginResult(true, userId, accessToken);
    }

    // Signs the local account in (creating it when there is none) with a new token.
    public void loginAsync(Activity activity, LoginAsyncCallback cb) {
        LoginResult result = signIn(userId != null ? userId : newId());
        main.post(() -> cb.onLoginAsyncComplete(result));
    }

    // Creates the local account with a new user id and signs it in.
    public void signupAsync(Activity activity, LoginAsyncCallback cb) {
        LoginResult result = signIn(newId());
        main.post(() -> cb.onLoginAsyncComplete(result));
    }

    public void showProfileAsync(Activity activity, LoginAsyncCallback cb) {
        LoginResult result = new LoginResult(isLoggedIn(), getUserId(), accessToken);
        main.post(() -> cb.onLoginAsyncComplete(result));
    }

    // Signs out; the account (its user id) stays for the next login. The flag changes nothing here.
    public void logoutAsync(boolean clearAccount, LogoutAsyncCallback cb) {
        save(userId, null);
        main.post(cb::onLogoutAsyncComplete);
    }

    public void fetchUserInfoAsync(FetchUserInfoAsyncCallback cb) {
        FetchUserInfoResult result = new FetchUserInfoResult(isLoggedIn() ? "{\"user_id\":\"" + userId + "\"}" : null);
        main.post(() -> cb.onFetchUserInfoAsyncComplete(result));
    }

    // The token while signed in (a new one on a hard refresh), else a failure.
    public void fetchAccessTokenAsync(boolean isHardRefresh, Activity activity, FetchAccessTokenAsyncCallback cb) {
        if (isLoggedIn() && isHardRefresh) save(userId, newId());
        FetchAccessTokenResult result = new FetchAccessTokenResult(accessToken);
        main.post(() -> cb.onFetchAccessTokenAsyncComplete(result));
    }

    // The country of the device locale.
    public void checkGeoIPAsync(CheckGeoIPAsyncCallback cb) {
        String country = Locale.getDefault().getCountry();
        CheckGeoIPResult result = new CheckGeoIPResult(!country.isEmpty(), country);
        main.post(() -> cb.onCheckGeoIPAsyncComplete(result));
    }
}

/*
 * Handles a login response by checking Status and whether the user is an expense and mileage user.
 * On success it stores the user's id, key, company id, guid and language in the shared AppConfig
 * and PreferenceStore, then reports LoginSuccessfull with a UserPreferences. A false Status or a
 * non-mileage user is reported as LoginFailure with a localized message, and any exception,
 * including a missing key, is reported as OnFailure. setArgs must have been called first with the
 * user key as a String, since the key is read from tag.
 */
package app.invoice.parser;

import dk.garnonor.navidocmileage.R;

import expense.model.UserPreferences;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.SubstituteUserCache;
import app.ui2.PreferenceStore;
import org.json.JSONObject;

public class LoginHandler extends ResponseHandler {

    /**
     * Set only when Status is true; otherwise it stays null or keeps the previous login's data.
     */
    public UserPreferences loginData = null;

    @Override
    public void parseResponse(JSONObject result) {

        // A null result throws on the first read and ends in the OnFailure branch below.
        try {

            boolean status = result.getBoolean("Status");

            if (status) {


                loginData = new UserPreferences();
                loginData.expenseMilUser = result.getBoolean("ExpenseMilUser");


                if (loginData.expenseMilUser) {

                    // Cleared before the new user's values are set, so substitute users from an earlier
                    // login are not reused.
                    SubstituteUserCache.users = null;

                    // The toast appears before the remaining keys are read, so a later missing key
                    // can still end in OnFailure after it.
                    AppUtils.showLongToast(AppUtils.appContext,
                            AppUtils.currentActivity.getResources().getString(R.string.login_success_message));

                    int userId = result.getInt("UserId");

                    // A zero or negative id keeps the AppConfig.logOnUserId already set.
                    if (userId > 0) {
                        AppConfig.logOnUserId = result.getInt("UserId");
                    }

                    // compares the value with itself, so this is always false
                    AppConfig.isOtherUserSelected = (AppConfig.selectedUserName != AppConfig.selectedUserName);

                    // The selected user starts as the logged-on user.
                    AppConfig.selectedUserId = AppConfig.logOnUserId;


                    // A tag that is not a String throws ClassCastException and fails the login.
                    AppConfig.userKey = (String) tag;

                    // The company id is stored per user key, and -1 means none is stored. Only the
                    // first login for a key writes it, so later logins keep that value even if
                    // ExpenseMilCompId changes.
                    int companyId = PreferenceStore.getInstance().prefs.getInt("pref_company_id_" + AppConfig.userKey, -1);

                    if (companyId == -1) {
                        PreferenceStore store = PreferenceStore.getInstance();
                        store.editor.putInt("pref_company_id_" + AppConfig.userKey,
                                result.getInt("ExpenseMilCompId"));
                        store.editor.apply();
                    }

                    AppConfig.guid = result.getString("Guid");


                    loginData.userLang = result.getString("UserLang");
                    // read but not stored
                    result.getString("UserName");
                    result.getString("Userinit");
                    result.getInt("DefCompId");
                    loginData.expenseMilCompId = result.getInt("ExpenseMilCompId");
                    // AppConfig takes the company id from this response, while the stored
                    // preference above may hold an earlier one.
                    AppConfig.expenseMilCompId = loginData.expenseMilCompId;
                    result.getInt("TimeCompId");
                    result.getBoolean("TimeUser");


                    // The language is set only when none is stored yet. The match on da-Dk ignores
                    // case, and every other value selects English.
                    if (PreferenceStore.getInstance().getLanguage().isEmpty()) {

                        if (loginData.userLang.equalsIgnoreCase("da-Dk")) {
                            AppUtils.setAppLocale("da", "DK");
                            PreferenceStore.getInstance().putStringForUser("pref_lang",
                                    AppUtils.currentActivity.getResources().getString(R.string.danish));

                        } else {
                            AppUtils.setAppLocale("en", "US");
                            PreferenceStore.getInstance().putStringForUser("pref_lang",
                                    AppUtils.currentActivity.getResources().getString(R.string.english));

                        }
                    }

                    if (listener != null) {
                        listener.report("LoginSuccessfull", loginData);
                    }

                } else {
                    if (listener != null) {
                        listener.report("LoginFailure", AppUtils.currentActivity.getResources().getString(R.string.not_mileage_user));
                    }
                }
            } else {
                if (listener != null) {
                    listener.report("LoginFailure", AppUtils.currentActivity.getResources().getString(R.string.login_error_message));
                }
            }
        } catch (Exception e) {
            // Exceptions from any step, including the locale and preference writes, are reported
            // with the tag.
            e.printStackTrace();

            e.getMessage();

            if (listener != null) {
                listener.report("OnFailure", "data parsing error: " + e.getMessage(), tag);
            }
        }

    }

    @Override
    public void clear() {
        listener = null;
    }
}

/*
 * Turns the setup response into a SessionData and, while parsing, writes currency, start address,
 * email and default car registration into the shared AppConfig. Company and user fields go into
 * setupData and its settings. The logged-on user is added first to the substitute list, followed
 * by any substitutes, which may arrive as an array or as a single object. Payment methods are set
 * only when an array is present. The result is reported as OnSuccess, any exception as OnFailure
 * with the tag, and a null response as a generic error.
 */
package app.invoice.parser;

import dk.garnonor.navidocmileage.R;

import expense.model.KeyValueItem;
import expense.model.SessionData;
import expense.model.SubstituteUser;
import app.ui2.AppConfig;
import app.ui2.AppUtils;
import app.ui2.PreferenceStore;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class SetupHandler extends ResponseHandler {

    /**
     * Replaced at the start of each non-null parse, and left partly filled if that parse throws.
     */
    public SessionData setupData = null;

    @Override
    public void parseResponse(JSONObject result) {

        if (result != null) {
            try {

                setupData = new SessionData();

                // DefCompId and ExpCompId are read only so that a missing one fails the parse;
                // HCode and Value are handled the same way below.
                result.getInt("DefCompId");
                setupData.logOnUserId = result.getInt("LogOnUserId");
                setupData.logOnUserName = result.getString("LogOnUserName");
                result.getInt("ExpCompId");
                setupData.expCompanyName = result.getString("ExpCompName");
                setupData.companyCurrency = result.getString("Company_Currency");

                // An empty company currency falls back to the currency held in PreferenceStore, so
                // AppConfig.currency below is set from one or the other.
                if (setupData.companyCurrency.isEmpty())
                    setupData.companyCurrency = PreferenceStore.getInstance().getCurrency();

                AppConfig.currency = setupData.companyCurrency;
                AppConfig.defaultStartAddress = result.getString("DefStartAddress");


                setupData.settings.defDimHeader = result.getString("DefDimHeader");
                setupData.settings.defDimHeader2 = result.getString("DefDimHeader2");
                setupData.settings.defDimStr = result.getString("DefDimstr");
                setupData.settings.defDimStr2 = result.getString("DefDimstr2");
                setupData.settings.department = result.getString("Dept");
                setupData.settings.employeeNo = result.getString("EmpNo");
                setupData.settings.initials = result.getString("Initials");
                AppConfig.userEmail = result.getString("Email");
                // The settings name is the logon user name, not a separate key.
                setupData.settings.name = setupData.logOnUserName;
                setupData.settings.showDefDimField = result.getBoolean("ShowDefDimField");
                setupData.settings.showDefDimField2 = result.getBoolean("ShowDefDimField2");

                // The logged-on user always comes first in the substitute list, so the list has at
                // least one entry even with no SubstituteUsers key.
                SubstituteUser user = new SubstituteUser();
                user.id = setupData.logOnUserId;
                user.text = setupData.logOnUserName;
                setupData.substituteUsers.add(user);

                if (result.has("SubstituteUsers")) {

                    // When the key holds an array, each element adds one user after the logged-on
                    // one.
                    if (result.optJSONArray("SubstituteUsers") != null) {

                        JSONArray subUsers = result.getJSONArray("SubstituteUsers");

                        ArrayList<SubstituteUser> substituteUsers = new ArrayList<>();

                        for (int i = 0; i < subUsers.length(); i++) {

                            JSONObject subUsersObj = subUsers.getJSONObject(i);

                            SubstituteUser substituteUser = new SubstituteUser();

                            subUsersObj.getInt("HCode");
                            substituteUser.id = subUsersObj.getInt("ID");
                            substituteUser.text = subUsersObj.getString("Text");
                            subUsersObj.getString("Value");

                            substituteUsers.add(substituteUser);
                        }

                        setupData.substituteUsers.addAll(substituteUsers);


                    } else {

                        // a single substitute user comes as an object instead of an array
                        Object object = result.opt("SubstituteUsers");
                        JSONObject subUsersObj = null;

                        if (object instanceof JSONObject) {
                            subUsersObj = (JSONObject) object;
                        }

                        // Any other value under the key, such as a string, adds no user.
                        if (subUsersObj != null) {

                            // Fetches the same object again; the instanceof check above has
                            // already confirmed it is a JSONObject.
                            subUsersObj = result.getJSONObject("SubstituteUsers");

                            SubstituteUser substituteUser = new SubstituteUser();

                            subUsersObj.getInt("HCode");
                            substituteUser.id = subUsersObj.getInt("ID");
                            substituteUser.text = subUsersObj.getString("Text");
                            subUsersObj.getString("Value");

                            setupData.substituteUsers.add(substituteUser);

                        }
                    }
                }

                // Without a PaymentMethods array, setupData.paymentMethods is not assigned here.
                if (result.has("PaymentMethods") && result.optJSONArray("PaymentMethods") != null) {

                    JSONArray payments = result.getJSONArray("PaymentMethods");

                    ArrayList<KeyValueItem> paymentMethods = new ArrayList<>();

                    for (int i = 0; i < payments.length(); i++) {

                        JSONObject paymentObj = payments.getJSONObject(i);


                        KeyValueItem method = new KeyValueItem();

                        method.dataValue = paymentObj.getString("DataVal");
                        method.key = paymentObj.getString("Key");
                        method.value = paymentObj.getString("Val");

                        paymentMethods.add(method);

                    }

                    setupData.paymentMethods = paymentMethods;

                }

                // Read last, so a missing key throws after AppConfig.currency and defaultStartAddress are
                // already changed.
                AppConfig.defaultCarRegNo = result.getString("DefCarRegNo");

                // Reported only after every key, including DefCarRegNo, has been read.
                if (listener != null) {
                    listener.report("OnSuccess", setupData);
                }

            } catch (Exception e) {
                // AppConfig values written before the failing key stay changed, and setupData is
                // left partly filled.
                e.printStackTrace();

                e.getMessage();

                if (listener != null) {
                    listener.report("OnFailure", "data parsing error: " + e.getMessage(), tag);
                }
            }
        } else {

            // A null response reads nothing and leaves setupData and AppConfig unchanged.
            if (listener != null) {
                listener.report("OnFailure", AppUtils.currentActivity.getResources().getString(R.string.error_occured), tag);
            }
        }


    }

    @Override
    public void clear() {
        // After clear, parsing still fills setupData and AppConfig, but nothing is reported.
        listener = null;
    }
}

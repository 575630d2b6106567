/*
 * Declares the Retrofit endpoints that RequestDispatcher turns into calls. Each POST method sends
 * a Gson JsonObject as the request body, and the path is resolved against the base URL of the
 * Retrofit instance that builds the service. All POST methods return a Call yielding a JsonObject,
 * except getMileageRate, which yields a RateSummary. getDirections is the only GET and takes its
 * inputs as query parameters instead of a body.
 */
package k.a.a.api;

import com.google.gson.JsonObject;

import expense.model.RateSummary;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService{

    @POST("CreateDocFrameModel")
    Call<JsonObject> createDocFrame(@retrofit2.http.Body JsonObject jsonData);

    @POST("DeleteExpenseLine")
    Call<JsonObject> deleteExpenseLine(@retrofit2.http.Body JsonObject jsonData);

    @POST("SubmitExpenseLines")
    Call<JsonObject> submitExpenseLines(@retrofit2.http.Body JsonObject jsonData);

    @POST("CreateDocImageModel")
    Call<JsonObject> createDocImage(@retrofit2.http.Body JsonObject jsonData);

    @POST("CreateExpInvImageModel")
    Call<JsonObject> createExpInvImage(@retrofit2.http.Body JsonObject jsonData);

    @POST("IsNaviDocUserByType")
    Call<JsonObject> isNaviDocUserByType(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetExpenseModel")
    Call<JsonObject> getExpenseModel(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetExpenseListModel")
    Call<JsonObject> getExpenseList(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetExpenseDocModel")
    Call<JsonObject> getExpenseDoc(@retrofit2.http.Body JsonObject jsonData);

    @POST("SaveExpenseLines")
    Call<JsonObject> saveExpenseLines(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetNaviDimValues")
    Call<JsonObject> getNaviDimValues(@retrofit2.http.Body JsonObject jsonData);

    @POST("SaveUpdateUserInfo")
    Call<JsonObject> saveUserInfo(@retrofit2.http.Body JsonObject jsonData);

    @POST("SaveUpdateLogInUser")
    Call<JsonObject> saveLogInUser(@retrofit2.http.Body JsonObject jsonData);

    @POST("SaveUpdateUserPrivacy")
    Call<JsonObject> saveUserPrivacy(@retrofit2.http.Body JsonObject jsonData);

    @POST("SearchNaviExpDocuments")
    Call<JsonObject> searchNaviExpDocuments(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetNaviDimSuggestions")
    Call<JsonObject> getNaviDimSuggestions(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetNaviLedgerDimSuggestions")
    Call<JsonObject> getNaviLedgerDimSuggestions(@retrofit2.http.Body JsonObject jsonData);

    @POST("GetNaviLedgerAcc")
    Call<JsonObject> getNaviLedgerAcc(@retrofit2.http.Body JsonObject jsonData);

    /**
     * Its Call type matches MileageRateCallback, which forwards the RateSummary body under
     * "OnGetMileageRate"; RequestDispatcher.enqueue never builds this call because its call field
     * only holds Call<JsonObject>.
     */
    @POST("GetMileageRate")
    Call<RateSummary> getMileageRate(@retrofit2.http.Body JsonObject jsonData);

    @POST("ForgetPassword")
    Call<JsonObject> forgetPassword(@retrofit2.http.Body JsonObject jsonData);

    /**
     * RequestDispatcher type 18 fills the four parameters from the "origin", "destination", "mode"
     * and "key" entries of its jsonData, and calls it on AppHelper.getDirectionsService().
     * Retrofit appends each value to the URL query and leaves out any parameter whose value is
     * null.
     */
    @GET("maps/api/directions/json")
    Call<JsonObject> getDirections(@retrofit2.http.Query("origin") String origins, @retrofit2.http.Query("destination") String destinations, @retrofit2.http.Query("mode") String mode, @retrofit2.http.Query("key") String key);

}

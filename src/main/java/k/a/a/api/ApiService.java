package k.a.a.api;

import i.d.c.t;

import expense.model.RateSummary;

import q.d;
import q.h0.f_2;
import q.h0.o_2;

/**
 * Endpoints of the document service; each posts a JSON body and returns the JSON reply.
 */
public interface ApiService{

    @o_2("CreateDocFrameModel")
    d<t> createDocFrame(@q.h0.a t jsonData);

    @o_2("DeleteExpenseLine")
    d<t> deleteExpenseLine(@q.h0.a t jsonData);

    @o_2("SubmitExpenseLines")
    d<t> submitExpenseLines(@q.h0.a t jsonData);

    @o_2("CreateDocImageModel")
    d<t> createDocImage(@q.h0.a t jsonData);

    @o_2("CreateExpInvImageModel")
    d<t> createExpInvImage(@q.h0.a t jsonData);

    @o_2("IsNaviDocUserByType")
    d<t> isNaviDocUserByType(@q.h0.a t jsonData);

    @o_2("GetExpenseModel")
    d<t> getExpenseModel(@q.h0.a t jsonData);

    @o_2("GetExpenseListModel")
    d<t> getExpenseList(@q.h0.a t jsonData);

    @o_2("GetExpenseDocModel")
    d<t> getExpenseDoc(@q.h0.a t jsonData);

    @o_2("SaveExpenseLines")
    d<t> saveExpenseLines(@q.h0.a t jsonData);

    @o_2("GetNaviDimValues")
    d<t> getNaviDimValues(@q.h0.a t jsonData);

    @o_2("SaveUpdateUserInfo")
    d<t> saveUserInfo(@q.h0.a t jsonData);

    @o_2("SaveUpdateLogInUser")
    d<t> saveLogInUser(@q.h0.a t jsonData);

    @o_2("SaveUpdateUserPrivacy")
    d<t> saveUserPrivacy(@q.h0.a t jsonData);

    @o_2("SearchNaviExpDocuments")
    d<t> searchNaviExpDocuments(@q.h0.a t jsonData);

    @o_2("GetNaviDimSuggestions")
    d<t> getNaviDimSuggestions(@q.h0.a t jsonData);

    @o_2("GetNaviLedgerDimSuggestions")
    d<t> getNaviLedgerDimSuggestions(@q.h0.a t jsonData);

    @o_2("GetNaviLedgerAcc")
    d<t> getNaviLedgerAcc(@q.h0.a t jsonData);

    /**
     * The only endpoint whose reply is converted into a typed RateSummary instead of raw JSON.
     */
    @o_2("GetMileageRate")
    d<RateSummary> getMileageRate(@q.h0.a t jsonData);

    @o_2("ForgetPassword")
    d<t> forgetPassword(@q.h0.a t jsonData);

    /**
     * A GET with query parameters instead of a JSON body; the key parameter carries the maps API
     * key.
     */
    @f_2("maps/api/directions/json")
    d<t> getDirections(@q.h0.t("origin") String origins, @q.h0.t("destination") String destinations, @q.h0.t("mode") String mode, @q.h0.t("key") String key);

}

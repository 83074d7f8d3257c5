/*
 * Retrofit turns each annotated method into a POST to the named path. The Gson converter that
 * callers add serialises the JsonObject as the request body. Replies come back as a raw
 * ResponseBody, which needs no converter, so each screen reads the text and parses it with
 * org.json itself.
 */
package com.pelravia.matkanumbersapp.Utils;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The backend's calls, relative to {@code <base url>/appapi/api/}. Each posts a JSON body carrying
 * apikey, appkey, mid and userid, and answers {"status":"success"|..., "message":..., "data":...}.
 */
public interface ApiPlaceHolder {

    /**
     * Login's body carries apikey, mobile and password instead of the session keys, which its
     * reply supplies.
     */
    @POST("userLogin")
    Call<ResponseBody> userLogin(@Body JsonObject body);

    @POST("GameList")
    Call<ResponseBody> GameList(@Body JsonObject body);

    @POST("marketBanners")
    Call<ResponseBody> marketBanners(@Body JsonObject body);

    @POST("checkUserAccount")
    Call<ResponseBody> checkUserAccount(@Body JsonObject body);

    @POST("deleteUserAccount")
    Call<ResponseBody> deleteUserAccount(@Body JsonObject body);

    @POST("marketGetBids")
    Call<ResponseBody> marketGetBids(@Body JsonObject body);

    @POST("paymentdetails")
    Call<ResponseBody> paymentdetails(@Body JsonObject body);

    @POST("userpaymentupdate")
    Call<ResponseBody> userpaymentupdate(@Body JsonObject body);

    @POST("getBankDetails")
    Call<ResponseBody> getBankDetails(@Body JsonObject body);

    @POST("walletwithdraw")
    Call<ResponseBody> walletwithdraw(@Body JsonObject body);

    @POST("getWalletList")
    Call<ResponseBody> getWalletList(@Body JsonObject body);

    @POST("walletTransactions")
    Call<ResponseBody> walletTransactions(@Body JsonObject body);

    @POST("depositRequest")
    Call<ResponseBody> depositRequest(@Body JsonObject body);
}

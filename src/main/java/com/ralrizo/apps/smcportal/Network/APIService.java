/*
 * Declares the backend endpoints as a Retrofit interface created from a Retrofit built by
 * APIClient, whose RxJava2 adapter makes each method return a Single that emits one decoded body
 * or an error, including an HttpException for non-2xx replies. Paths are relative to the base URL
 * given there. Callers pass the Authorization value themselves on each call that declares it; the
 * category, vote and question-search calls send none.
 */
package com.ralrizo.apps.smcportal.Network;

import com.ralrizo.apps.smcportal.Models.CategoriesModel;
import com.ralrizo.apps.smcportal.Models.CityModel;
import com.ralrizo.apps.smcportal.Models.DecreesModel;
import com.ralrizo.apps.smcportal.Models.MainQuestion;
import com.ralrizo.apps.smcportal.Models.ResultModel;
import com.ralrizo.apps.smcportal.Models.SignUpModel;
import com.ralrizo.apps.smcportal.Models.SurveyModel;
import com.ralrizo.apps.smcportal.Models.TokenModel;
import com.ralrizo.apps.smcportal.Models.UserModel;

import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIService {

    /**
     * Form-encoded POST, so the three fields travel in the body as
     * username=...&password=...&grant_type=..., which APIClient's masking rewrites before logging.
     */
    @FormUrlEncoded
    @POST("Token")
    Single<TokenModel> getToken(
            @Field("username") String username,
            @Field("password") String password,
            @Field("grant_type") String grantType
    );

    /**
     * Unlike getToken, the credentials travel as URL query parameters; the case-insensitive
     * masking in APIClient still catches Password= in the logged request line.
     */
    @GET("login/SignIn")
    Single<UserModel> loginUser(
            @Header("Authorization") String token,
            @Query("UserName") String nid,
            @Query("Password") String password
    );

    @GET("QuestionBank/GetQuestionsCategories")
    Single<List<CategoriesModel>> getCategories();

    /**
     * POST with no body: both values go in the query string.
     */
    @POST("QuestionBank/RateQuestion")
    Single<ResultModel> saveVote(@Query("QuestionBankID") int questionBankID, @Query("RateType") int rateType);

    @GET("RegisterPatient/VerifySMSCode")
    Single<String> sendVerification(
            @Header("Authorization") String token,
            @Query("username") String username,
            @Query("mobileNo") String mobileNo,
            @Query("verficationCode") int verificationCode
    );

    @POST("Login/ForgotPassword")
    Single<String> forgetPassword(
            @Header("Authorization") String token,
            @Query("NID") String nationalID,
            @Query("UserName") String userName,
            @Query("Phone") String phoneNum,
            @Query("Password") String password
    );

    @GET("Decrees/GetPatientDecrees")
    Single<List<DecreesModel>> getDecrees(
            @Header("Authorization") String token,
            @Query("nid") String nationalID
    );

    @GET("RegisterPatient/GetCities")
    Single<List<CityModel>> getCities(
            @Header("Authorization") String token
    );

    @GET("RegisterPatient/GetRegions")
    Single<List<CityModel>> getRegions(
            @Header("Authorization") String token,
            @Query("cityId") String cityID
    );

    /**
     * Sends a JSON body serialized from SignUpModel together with username and password query
     * parameters in one POST.
     */
    @POST("RegisterPatient/SignUp")
    Single<UserModel> registerUser(@Header("Authorization") String token, @Body SignUpModel signUpModel, @Query("username") String phone, @Query("password") String password);

    @GET("RegisterPatient/CheckPatientDecreeByNIDInSMC")
    Single<String> checkID(@Header("Authorization") String token, @Query("nationalId") String nationalID);

    /**
     * page selects the result page; the hasnext flag in the returned MainQuestion tells whether a
     * further page exists.
     */
    @GET("QuestionBank/QuestionsBankSearch")
    Single<MainQuestion> getQuestions(
            @Query("QUESTION") String question,
            @Query("QUESTIONBANKCATEGORYIDFK") int categoryID,
            @Query("ANSWER") String answer,
            @Query("page") int page);

    /**
     * The SurveyModel body is serialized by Gson, leaving out null fields, while userID and
     * userName travel in the query string.
     */
    @POST("Surveys/CreateSurvey")
    Single<ResultModel> saveSurvey(@Header("Authorization") String token,@Body SurveyModel surveyModel, @Query("userID") String userID,@Query("userName") String userName);

}

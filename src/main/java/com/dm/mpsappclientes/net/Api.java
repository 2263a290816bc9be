/*
 * Declares the HTTP endpoints the app calls as a Retrofit interface, which RetrofitInstance turns
 * into a working client against a base URL it picks at runtime. Each relative path here resolves
 * against that base URL. Each result type is parsed from the JSON body by the Gson instance built
 * in RetrofitInstance.createGson. POST methods take a RequestBody the caller builds and set a JSON
 * content type, while GET methods pass their arguments as query parameters. Retrofit leaves out
 * any query parameter whose String argument is null.
 */
package com.dm.mpsappclientes.net;

import com.dm.mpsappclientes.pojo.BasicResponse;
import com.dm.mpsappclientes.pojo.Company;
import com.dm.mpsappclientes.pojo.ConfirmationOrderData;
import com.dm.mpsappclientes.pojo.HomeData;
import com.dm.mpsappclientes.pojo.ListAccountStatement;
import com.dm.mpsappclientes.pojo.ListCategory;
import com.dm.mpsappclientes.pojo.ListDocumentHistory;
import com.dm.mpsappclientes.pojo.ListDocumentHistoryDetailProduct;
import com.dm.mpsappclientes.pojo.ListNcfClientType;
import com.dm.mpsappclientes.pojo.ListProducts;
import com.dm.mpsappclientes.pojo.PdfResponse;
import com.dm.mpsappclientes.pojo.User;
import com.dm.mpsappclientes.pojo.UserResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {


    /**
     * The Content-Type header is fixed here, so the caller must put already-serialized JSON into
     * the RequestBody; every POST below follows the same pattern.
     */
    @Headers("Content-Type: application/json")
    @POST("index.php/Api/signIn")
    Call<UserResponse> signIn(@Body RequestBody body);

    /**
     * The cedula argument is sent under the query name usuario, while the other endpoints send it
     * as rnc_cedula.
     */
    @GET("index.php/Api/getProfile")
    Call<UserResponse> getProfile(@Query("usuario") String rnc_cedula);


    @Headers("Content-Type: application/json")
    @POST("index.php/Api/signUp")
    Call<BasicResponse> signUp(@Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("index.php/Api/forgotPassword")
    Call<BasicResponse> forgotPassword(@Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("index.php/Api/resetPassword")
    Call<BasicResponse> resetPassword(@Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("index.php/Api/changePassword")
    Call<BasicResponse> changePassword(@Body RequestBody body);

    /**
     * Unlike the other account POSTs, the reply is parsed straight into a User rather than a
     * BasicResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("index.php/Api/updateProfile")
    Call<User> updateProfile(@Body RequestBody body);

    @GET("index.php/Api/getNcfClientType")
    Call<ListNcfClientType> getNcfClientType(@Query("rnc_cedula") String rnc_cedula);



    @GET("index.php/Api/getHomeData")
    Call<HomeData> getHomeData();

    @GET("index.php/Api/getCategories")
    Call<ListCategory> getCategories();

    /**
     * Null String filters are left out of the URL, but pagina is a primitive int and is always
     * sent, for example pagina=1.
     */
    @GET("index.php/Api/getProducts")
    Call<ListProducts> getProducts(
            @Query("categoria") String categoria,
            @Query("clasificacion1") String clasificacion1,
            @Query("clasificacion2") String clasificacion2,
            @Query("criterio") String criterio,
            @Query("pagina") int pagina
    );

    @GET("index.php/Api/getStatement")
    Call<ListAccountStatement> getStatement(@Query("rnc_cedula") String rnc_cedula,
                                            @Query("codigo_cm") String codigo_cm);

    @GET("index.php/Api/getStatementPdf")
    Call<PdfResponse> getStatementPdf(@Query("rnc_cedula") String rnc_cedula,
                                      @Query("codigo_cm") String codigo_cm);

    @GET("index.php/Api/getDocumentHistory")
    Call<ListDocumentHistory> getDocumentHistory(@Query("rnc_cedula") String rnc_cedula,
                                                 @Query("codigo_cm") String codigo_cm);

    /**
     * A single document is addressed by documento plus numero_documento, the same pair
     * getDocumentHistoryDetail uses to fetch its line items.
     */
    @GET("index.php/Api/getDocumentIndividualPdf")
    Call<PdfResponse> getDocumentIndividualPdf(@Query("documento") String documento,
                                               @Query("numero_documento") String numero_documento);

    @GET("index.php/Api/getDocumentHistoryPdf")
    Call<PdfResponse> getDocumentHistoryPdf(@Query("rnc_cedula") String rnc_cedula,
                                            @Query("codigo_cm") String codigo_cm,
                                            @Query("tipo_documento") String tipo_documento);

    @GET("index.php/Api/getDocumentHistoryDetail")
    Call<ListDocumentHistoryDetailProduct> getDocumentHistoryDetail(
            @Query("documento") String documento,
            @Query("numero_documento") String numero_documento
    );

    /**
     * The Java parameter category_name is sent under the query name categoria, as in getProducts.
     */
    @GET("index.php/Api/getCategoryProductsPdf")
    Call<PdfResponse> getCategoryProductsPdf(
            @Query("categoria") String category_name,
            @Query("clasificacion1") String clasificacion1,
            @Query("clasificacion2") String clasificacion2
    );

    @Headers("Content-Type: application/json")
    @POST("index.php/Api/placeOrder")
    Call<BasicResponse> placeOrder(@Body RequestBody body);

    @GET("index.php/Api/getConfirmationOrderData")
    Call<ConfirmationOrderData> getConfirmationOrderData(@Query("rnc_cedula") String rnc_cedula);

    @GET("index.php/Api/getCompany")
    Call<Company> getCompany();

}

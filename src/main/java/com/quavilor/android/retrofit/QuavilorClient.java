/*
 * Declares the backend endpoints as a Retrofit interface. QuavilorApi turns it into a working
 * proxy whose relative paths resolve against the configured base URL and whose calls pick up that
 * client's auth and caching headers. Almost every input, even for POST and PUT, travels as query
 * parameters; only the multipart methods send a body. Each method returns an unexecuted Call, so
 * the caller chooses execute or enqueue and handles failures itself.
 */
package com.quavilor.android.retrofit;

import com.quavilor.android.model.entities.Activity;
import com.quavilor.android.model.entities.Key;
import com.quavilor.android.model.entities.Lock;
import com.quavilor.android.model.entities.User;
import com.quavilor.android.retrofit.classes.AuthenticationResponse;
import com.quavilor.android.retrofit.classes.BaseResponse;
import com.quavilor.android.retrofit.classes.BridgeResponse;
import com.quavilor.android.retrofit.classes.CheckModelResponse;
import com.quavilor.android.retrofit.classes.EncryptedPipePayload;
import com.quavilor.android.retrofit.classes.EncryptedPipeRequest;
import com.quavilor.android.retrofit.classes.FirmwareResponse;
import com.quavilor.android.retrofit.classes.PhoneRequestValid;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface QuavilorClient {

    // Api methods
    @GET("locks")
    Call<List<Lock>> getLocks();

    /**
     * Each QueryMap entry becomes its own query parameter, in the map's iteration order.
     */
    @POST("locks")
    Call<Lock> createLock(@QueryMap Map<String, Object> lockParameters);

    /**
     * Retrofit URL-encodes path values, so a uuid containing a slash becomes %2F and cannot change
     * the route.
     */
    @GET("locks/{lock_uuid}")
    Call<Lock> getLock(@Path("lock_uuid") String lockUuid);

    @DELETE("locks/{lock_uuid}")
    Call<Lock> deleteLock(@Path("lock_uuid") String lockUuid);

    /**
     * Two overloads share this endpoint: one sends an arbitrary parameter map, the other only a
     * state value.
     */
    @PUT("locks/{lock_uuid}")
    Call<Lock> updateLock(@Path("lock_uuid") String lockUuid, @QueryMap Map<String, Object> lockParameters);

    @PUT("locks/{lock_uuid}")
    Call<Lock> updateLock(@Path("lock_uuid") String lockUuid, @Query("state") String state);

    /**
     * The activation token is sent as a path segment, so it is URL-encoded like the uuids.
     */
    @PUT("users/activate/{activation_token}")
    Call<User> activateUser(@Path("activation_token") String activationToken, @QueryMap Map<String, Object> userParameters);

    @POST("locks/{lock_uuid}/keys")
    Call<Key> createKey(@Path("lock_uuid") String lockUuid, @QueryMap Map<String, Object> keyParameters);

    @PUT("locks/{lock_uuid}/keys/{key_uuid}")
    Call<Key> updateKey(@Path("lock_uuid") String lockUuid, @Path("key_uuid") String keyUuid, @QueryMap Map<String, Object> keyParameters);

    /**
     * The face image goes as a multipart part named "face", the other fields stay in the query
     * string, and the response is parsed as a User.
     */
    @Multipart
    @PUT("locks/{lock_uuid}/keys/{key_uuid}")
    Call<User> updateKeyWithImage(@Path("lock_uuid") String lockUuid, @Path("key_uuid") String keyUuid, @QueryMap Map<String, Object> keyParameters, @Part("face") RequestBody file);

    @DELETE("locks/{lock_uuid}/keys/{key_uuid}")
    Call<Key> deleteKey(@Path("lock_uuid") String lockUuid, @Path("key_uuid") String keyUuid);

    /**
     * The limit of 100 is fixed in the path, so at most that many entries are requested and there
     * is no paging parameter.
     */
    @GET("locks/{lock_uuid}/activity?limit=100")
    Call<List<Activity>> getActivities(@Path("lock_uuid") String lockUuid);

    @DELETE("locks/{lock_uuid}/activity/{activity_uuid}")
    Call<Lock> deleteActivity(@Path("lock_uuid") String lockUuid, @Path("activity_uuid") String activityUuid);

    @PUT("users/{user_uuid}")
    Call<User> updateUser(@Path("user_uuid") String userUuid, @QueryMap Map<String, Object> userParameters);

    @Multipart
    @PUT("users/{user_uuid}")
    Call<User> updateUserWithImage(@Path("user_uuid") String userUuid, @QueryMap Map<String, Object> userParameters, @Part("face") RequestBody file);

    @POST("users")
    Call<AuthenticationResponse> register(@QueryMap Map<String, Object> userData, @Query("client_id") String clientId);

    @Multipart
    @POST("users")
    Call<AuthenticationResponse> registerWithImage(@QueryMap Map<String, Object> userData, @Part("face") RequestBody file, @Query("client_id") String clientId);

    /**
     * Email and password are sent as query parameters of the URL.
     */
    @POST("authenticate")
    Call<AuthenticationResponse> login(@Query("email") String email, @Query("password") String password, @Query("client_id") String clientId);

    /**
     * Same endpoint as login, but it sends an activation token instead of credentials.
     */
    @POST("authenticate")
    Call<AuthenticationResponse> authenticate(@Query("activation_token") String activationToken, @Query("client_id") String clientId);

    // lock interactions
    @GET("locks/{lock_uuid}/requests/{request_code}")
    Call<PhoneRequestValid> validatePhoneRequest(@Path("lock_uuid") String lockUuid, @Path("request_code") String requestCode, @Query("phone_request") boolean phoneRequest);

    /**
     * getBridgeSerial and getBridgeSerialWithMac hit the same endpoint and differ only in the
     * identifier they query by.
     */
    @GET("bridges")
    Call<BridgeResponse> getBridgeSerial(@Query("hardware_id") String hardwareId);

    @GET("bridges")
    Call<BridgeResponse> getBridgeSerialWithMac(@Query("ble_mac_address") String bleMacAddress);

    @GET("bridges/{bridge_serial}/locks")
    Call<BridgeResponse> getBridgeLocks(@Path("bridge_serial") String serialNumber);

    @PUT("bridges/{bridge_serial}")
    Call<BaseResponse> restartBridge(@Path("bridge_serial") String serialNumber, @Query("restart") boolean restart);

    /**
     * updateWriteNonce posts to this path too; the two differ only in whether payload or
     * write_nonce is sent. Void means the response body is discarded.
     */
    @POST("locks/{lock_uuid}/requests")
    Call<Void> sendEncryptedPipeResponse(@Path("lock_uuid") String lockUuid, @Query("payload") String encryptedResponse);

    /**
     * Same path as getLocks, but filtered by a query value and parsed into CheckModelResponse.
     */
    @GET("locks")
    Call<CheckModelResponse> checkLockModelBySerial(@Query("serial_number") String serialNumber);

    @GET("locks")
    Call<CheckModelResponse> checkLockModelByHardware(@Query("hardware_id") String hardwareId);

    /**
     * Shares its path with validatePhoneRequest; the only difference is the query parameter sent,
     * write_nonce or phone_request.
     */
    @GET("locks/{lock_uuid}/requests/{request_code}")
    Call<EncryptedPipePayload> getEncryptedPipeRequest(@Path("lock_uuid") String lockUuid, @Path("request_code") String requestId, @Query("write_nonce") String writeNonce);

    @GET("locks/{lock_uuid}/firmwares")
    Call<FirmwareResponse> requestFirmwareUuid(@Path("lock_uuid") String lockUuid);

    @GET("locks/{lock_uuid}/firmwares/{firmware_uuid}")
    Call<FirmwareResponse> requestFirmwareUrl(@Path("lock_uuid") String lockUuid, @Path("firmware_uuid") String firmwareUuid);

    @PUT("locks/{lock_uuid}/firmwares/{firmware_uuid}")
    Call<FirmwareResponse> requestPrepareFirmware(@Path("lock_uuid") String lockUuid, @Path("firmware_uuid") String firmwareUuid);

    /**
     * Each MultipartBody.Part in the array becomes its own part with its own name and headers, so
     * the caller sets the part names.
     */
    @Multipart
    @POST("compatibility")
    Call<BaseResponse> checkCompatibility(@Part MultipartBody.Part[] file, @Query("email") String email, @Query("client_id") String clientId, @QueryMap Map<String, Object> userParameters);

    /**
     * The trailing slash is part of the path, and the access token is passed explicitly here in
     * addition to anything the client's interceptor adds.
     */
    @POST("requests/")
    Call<Lock> stateChanged(@Query("lock_id") String lockId, @Query("state") String state, @Query("access_token") String accessToken, @Query("log_entry_id") String logEntryId);

    @PUT("bridges/{bridge_serial}/locks/{lock_id}")
    Call<BaseResponse> pairLock(@Path("bridge_serial") String serialNumber, @Path("lock_id") String lockId, @Query("pair") boolean pair);

    // The pipe's live queue: a request pushed within the 5 s answer cache must still be seen.
    @Headers("Cache-Control: no-cache")
    @GET("locks/{lock_uuid}/requests")
    Call<List<EncryptedPipeRequest>> getEncryptedRequests(@Path("lock_uuid") String lockUuid, @Query("write_nonce") String writeNonce);

    /**
     * Posts only a write nonce to the request queue, with no payload.
     */
    @POST("locks/{lock_uuid}/requests")
    Call<Void> updateWriteNonce(@Path("lock_uuid") String lockUuid, @Query("write_nonce") String writeNonce);

    /**
     * Reports the firmware version and Bluetooth connection status as fields on the lock itself.
     */
    @PUT("locks/{lock_uuid}")
    Call<Lock> notifyConnected(@Path("lock_uuid") String lockUuid, @Query("application_fw_version") String fwVersion, @Query("ble_connected") boolean bleConnected);

    /**
     * Reports whether the phone is inside the lock's geofence, sent as a boolean query flag.
     */
    @PUT("locks/{lock_uuid}")
    Call<BaseResponse> informInsideGeofence(@Path("lock_uuid") String lockUuid, @Query("in_geofence") boolean isInside);

    @POST("password/forgot")
    Call<BaseResponse> forgotPassword(@Query("email") String email, @Query("client_id") String clientId);

    /**
     * The token is sent as a query parameter, and Void discards any response body.
     */
    @DELETE("logout")
    Call<Void> logout(@Query("access_token") String accessToken);
}

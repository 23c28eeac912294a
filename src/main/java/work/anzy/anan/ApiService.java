/*
 * Declares the HTTP endpoints of the backend as a Retrofit interface, one method per endpoint,
 * each returning a Call<String> whose body stays raw text. The Retrofit instance that creates it
 * therefore needs a converter able to produce String bodies. Most methods are GET requests whose
 * arguments become URL query parameters, including calls that register, remove or spend data. The
 * rest are POSTs: form-encoded ones send their arguments as fields, and two multipart ones upload
 * text parts plus up to two image parts.
 */
package work.anzy.anan;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** @noinspection SpellCheckingInspection*/
interface ApiService {

	@GET("articles/checkInformations")
	Call<String> checkInformations(
			@Query("id") String id
	);

	@GET("articles/getHelpContents")
	Call<String> getHelpContents(
			@Query("id") String id
	);

	/**
	 * Both values are sent as query parameters; the int type is primitive, so it is always present
	 * in the URL, while a null language string is omitted by Retrofit.
	 */
	@GET("articles/unAuthGetArticle")
	Call<String> unAuthGetArticle(
			@Query("language") String language,
			@Query("type") int type
	);

	@GET("crossingLogs/getCrossingLogs")
	Call<String> getCrossingLogs(
			@Query("id") String id
	);

	/**
	 * Filter bounds such as ages and heights are Strings rather than ints, so a caller can pass
	 * null to leave a bound out of the query entirely. The three int flags and range are always
	 * sent.
	 */
	@GET("crossings/registSettings")
	Call<String> registSettings(
			@Query("id") String id,
			@Query("crossing_alert_flag") int crossing_alert_flag,
			@Query("range") int range,
			@Query("sex") String sex,
			@Query("min_age") String min_age,
			@Query("max_age") String max_age,
			@Query("min_height") String min_height,
			@Query("max_height") String max_height,
			@Query("prof1") String prof1,
			@Query("prof2") String prof2,
			@Query("prof3") String prof3,
			@Query("prof4") String prof4,
			@Query("prof5") String prof5,
			@Query("attachment") String attachment,
			@Query("word") String word,
			@Query("send_content_flag") int send_content_flag,
			@Query("send_content") String send_content
	);

	@GET("campaigns/getCampaignBanner")
	Call<String> getCampaignBanner(
			@Query("id") String id
	);

	@GET("cities/getCities")
	Call<String> getCities(
			@Query("prefecture_cd") int prefecture_cd
	);

	@GET("favorites/getFavorites")
	Call<String> getFavorites(
			@Query("id") String id
	);

	/**
	 * Registering and removing a favorite use GET, so the caller's id and the target id travel in
	 * the URL query string; they differ only in path.
	 */
	@GET("favorites/regist")
	Call<String> registFavorite(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id
	);

	@GET("favorites/remove")
	Call<String> removeFavorite(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id
	);

	/**
	 * The parameter named version is sent as the query key version, unlike init, which sends it as
	 * a form field.
	 */
	@GET("homes/android")
	Call<String> getAndroidHome(
			@Query("version") String version,
			@Query("app_cd") String app_cd
	);

	/**
	 * This endpoint, isReject, inspectImageList and checkVersion take no arguments, so their
	 * requests carry no user id or device data.
	 */
	@GET("homes/checkFunction")
	Call<String> checkFunction();

	@GET("homes/isReject")
	Call<String> isReject();

	@GET("inquiries/sendInquiry")
	Call<String> sendInquiry(
			@Query("id") String id,
			@Query("content") String content
	);

	@GET("inspects/inspectImageList")
	Call<String> inspectImageList();

	/**
	 * The Java parameter mUserAgent is sent under the key user_agent, as in inspectStartUp,
	 * activate and init. os_type is a primitive int and is always included.
	 */
	@GET("inspects/inspectInit")
	Call<String> inspectInit(
			@Query("uid") String uid,
			@Query("identification_id") String identification_id,
			@Query("os_type") int os_type,
			@Query("app_cd") String app_cd,
			@Query("user_agent") String mUserAgent,
			@Query("android_advertising_id") String android_advertising_id
	);

	@GET("inspects/inspectNothing")
	Call<String> inspectNothing(
			@Query("type") int type
	);

	@GET("inspects/inspectOtherTransition")
	Call<String> inspectOtherTransition(
			@Query("os_type") int os_type
	);

	@GET("inspects/inspectSelfTransition")
	Call<String> inspectSelfTransition(
			@Query("os_type") int os_type,
			@Query("identification_id") String identification_id,
			@Query("app_cd") String app_cd
	);

	/**
	 * Same device fields as inspectInit, but without uid and with appsflyer_id added.
	 */
	@GET("inspects/inspectStartUp")
	Call<String> inspectStartUp(
			@Query("identification_id") String identification_id,
			@Query("os_type") int os_type,
			@Query("app_cd") String app_cd,
			@Query("user_agent") String mUserAgent,
			@Query("android_advertising_id") String android_advertising_id,
			@Query("appsflyer_id") String appsflyer_id
	);

	/**
	 * message_id is a long, so ids beyond the int range are sent unchanged; deleteMessages,
	 * getMessageUserId and getThreadCounts take the same three arguments.
	 */
	@GET("messages/deleteMessages")
	Call<String> deleteMessages(
			@Query("id") String id,
			@Query("message_id") long message_id,
			@Query("type") int type
	);

	@GET("messages/getAllMessages")
	Call<String> getAllMessages(
			@Query("id") String id,
			@Query("reload") int reload
	);

	/**
	 * offset is an int and is always sent, so a caller wanting the first page passes an explicit
	 * value rather than omitting it.
	 */
	@GET("messages/getMessage")
	Call<String> getMessage(
			@Query("id") String id,
			@Query("message_id") long message_id,
			@Query("type") int type,
			@Query("offset") int offset
	);

	@GET("messages/getMessageUserId")
	Call<String> getMessageUserId(
			@Query("id") String id,
			@Query("message_id") long message_id,
			@Query("type") int type
	);

	@GET("messages/getThreadCounts")
	Call<String> getThreadCounts(
			@Query("id") String id,
			@Query("message_id") long message_id,
			@Query("type") int type
	);

	@GET("messages/getUnreadCount")
	Call<String> getUnreadCount(
			@Query("id") String id
	);

	/**
	 * Multipart POST: each text value must be wrapped by the caller in a RequestBody and is sent
	 * as a part named after its annotation. The two image parameters are unnamed
	 * MultipartBody.Part values that carry their own names, and Retrofit skips any that are null,
	 * so a message can be sent with zero, one or two images.
	 */
	@POST("messages/sendMessage")
	@Multipart
	Call<String> sendMessage(
			@Part("id") RequestBody id,
			@Part("user_id") RequestBody user_id,
			@Part("type") RequestBody type,
			@Part("gold") RequestBody gold,
			@Part("board_id") RequestBody board_id,
			@Part("message") RequestBody message,
			@Part MultipartBody.Part attachment_image1,
			@Part MultipartBody.Part attachment_image2
	);

	/**
	 * Shares its path with getActionPointForUser; the two differ only in whether target_user_id is
	 * added to the query.
	 */
	@GET("points/getActionPoint")
	Call<String> getActionPoint(
			@Query("id") String id,
			@Query("type") int type
	);

	@GET("points/getActionPoint")
	Call<String> getActionPointForUser(
			@Query("id") String id,
			@Query("type") int type,
			@Query("target_user_id") int target_user_id
	);

	/**
	 * gold and target_user_id are primitive ints, so every call sends both, even when a point use
	 * has no target.
	 */
	@GET("points/usePoint")
	Call<String> usePoint(
			@Query("id") String id,
			@Query("type") int type,
			@Query("gold") int gold,
			@Query("target_user_id") int target_user_id
	);

	@GET("secessions/execute")
	Call<String> executeSecession(
			@Query("id") String id,
			@Query("reason") int reason
	);

	@GET("secessions/getOptions")
	Call<String> getSecessionOptions(
			@Query("id") String id
	);

	/**
	 * Form-encoded POST, so the purchase JSON and its signature go in the request body instead of
	 * the URL. Retrofit rejects a form-encoded method without at least one field.
	 */
	@POST("settlements/androidConsumable")
	@FormUrlEncoded
	Call<String> submitAndroidConsumable(
			@Field("id") String id,
			@Field("original_json") String original_json,
			@Field("signature") String signature
	);

	@GET("settlements/getInformalPaymentUrl")
	Call<String> getInformalPaymentUrl(
			@Query("id") String id
	);

	@GET("settlements/getProductIds")
	Call<String> getProductIds(
			@Query("id") String id
	);

	/**
	 * Thirteen query parameters; any String passed as null, such as latitude or campaign, is left
	 * out of the URL rather than sent empty.
	 */
	@GET("users/activate")
	Call<String> activate(
			@Query("language") String language,
			@Query("country") String country,
			@Query("os_type") int os_type,
			@Query("os_version") String os_version,
			@Query("app_cd") String app_cd,
			@Query("identification_id") String identification_id,
			@Query("user_agent") String mUserAgent,
			@Query("android_advertising_id") String android_advertising_id,
			@Query("appsflyer_id") String appsflyer_id,
			@Query("media_source") String media_source,
			@Query("campaign") String campaign,
			@Query("latitude") String latitude,
			@Query("longitude") String longitude
	);

	@GET("users/checkCity")
	Call<String> checkCity(
			@Query("address") String address
	);

	@GET("users/checkVersion")
	Call<String> checkVersion();

	/**
	 * Unlike activate, these device and location values are sent as form fields in the POST body,
	 * alongside onetime_password.
	 */
	@POST("users/init")
	@FormUrlEncoded
	Call<String> init(
			@Field("onetime_password") String onetime_password,
			@Field("latitude") String latitude,
			@Field("longitude") String longitude,
			@Field("language") String language,
			@Field("identification_id") String identification_id,
			@Field("version") String version,
			@Field("user_agent") String mUserAgent,
			@Field("app_cd") String app_cd,
			@Field("android_advertising_id") String android_advertising_id,
			@Field("appsflyer_id") String appsflyer_id,
			@Field("media_source") String media_source,
			@Field("campaign") String campaign,
			@Field("os_version") String os_version
	);

	@GET("users/getChatUserData")
	Call<String> getChatUserData(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id,
			@Query("type") int type
	);

	@GET("users/getInvitationCode")
	Call<String> getInvitationCode(
			@Query("id") String id
	);

	@GET("users/getLoginUserData")
	Call<String> getLoginUserData(
			@Query("id") String id,
			@Query("open_flag") int open_flag
	);

	/**
	 * The Java parameter boardId is sent as board_id; passing null drops it from the query.
	 */
	@GET("users/getUserData")
	Call<String> getUserData(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id,
			@Query("type") int type,
			@Query("board_id") String boardId
	);

	/**
	 * Form-encoded POST, so the mail address and password go in the body rather than the URL.
	 */
	@POST("users/preLoginSucceed")
	@FormUrlEncoded
	Call<String> preLoginSucceed(
			@Field("mail_address") String mail_address,
			@Field("password") String password
	);

	/**
	 * The int named user is always sent, while null coordinates are dropped from the query.
	 */
	@GET("users/provisionalSearch")
	Call<String> provisionalSearch(
			@Query("id") String id,
			@Query("user") int user,
			@Query("latitude") String latitude,
			@Query("longitude") String longitude,
			@Query("offset") int offset
	);

	@GET("users/regist")
	Call<String> regist(
			@Query("id") String id,
			@Query("nick_name") String nick_name,
			@Query("address") String address,
			@Query("country") String country,
			@Query("birth_day") String birth_day,
			@Query("latitude") String latitude,
			@Query("longitude") String longitude
	);

	@POST("users/registAll")
	@FormUrlEncoded
	Call<String> registAll(
			@Field("id") String id,
			@Field("sex") int sex,
			@Field("identification_id") String identification_id,
			@Field("nick_name") String nick_name,
			@Field("age") String age,
			@Field("address") String address,
			@Field("country") String country,
			@Field("latitude") String latitude,
			@Field("longitude") String longitude,
			@Field("invitation_code") String invitation_code,
			@Field("media_source") String media_source,
			@Field("campaign") String campaign,
			@Field("os_version") String os_version
	);

	/**
	 * Mixes both styles: id goes in the URL query, while mail address and password go in the
	 * form-encoded body. succeed follows the same layout.
	 */
	@POST("users/registMailAddress")
	@FormUrlEncoded
	Call<String> registMailAddress(
			@Query("id") String id,
			@Field("mail_address") String mail_address,
			@Field("password") String password
	);

	@GET("users/registNotification")
	Call<String> registNotification(
			@Query("id") String id,
			@Query("notification_id") String notification_id
	);

	/**
	 * Multipart POST with eight named text parts plus two optional unnamed image parts. Retrofit
	 * skips a null image part, so the profile can be updated without uploading pictures.
	 */
	@POST("users/registProfile")
	@Multipart
	Call<String> registProfile(
			@Part("id") RequestBody id,
			@Part("self_introduction") RequestBody self_introduction,
			@Part("height") RequestBody height,
			@Part("prof1") RequestBody prof1,
			@Part("prof2") RequestBody prof2,
			@Part("prof3") RequestBody prof3,
			@Part("prof4") RequestBody prof4,
			@Part("prof5") RequestBody prof5,
			@Part("avatar") RequestBody avatar,
			@Part MultipartBody.Part attachment_image1,
			@Part MultipartBody.Part attachment_image2
	);

	/**
	 * Shares its filter set with thumbnailSearch but sends a separate search point
	 * (search_latitude and search_longitude) beside the caller's own coordinates, and has no
	 * offset.
	 */
	@GET("users/search")
	Call<String> search(
			@Query("id") String id,
			@Query("gold") int gold,
			@Query("order") int order,
			@Query("sex") String sex,
			@Query("min_age") String min_age,
			@Query("max_age") String max_age,
			@Query("round") String round,
			@Query("min_height") String min_height,
			@Query("max_height") String max_height,
			@Query("prof1") String prof1,
			@Query("prof2") String prof2,
			@Query("prof3") String prof3,
			@Query("prof4") String prof4,
			@Query("prof5") String prof5,
			@Query("attachment") String attachment,
			@Query("word") String word,
			@Query("latitude") String latitude,
			@Query("longitude") String longitude,
			@Query("search_latitude") String search_latitude,
			@Query("search_longitude") String search_longitude
	);

	@GET("users/sendFreeUser")
	Call<String> sendFreeUser(
			@Query("id") String id,
			@Query("gold") int gold,
			@Query("target_user_id") int target_user_id
	);

	@GET("users/sendInvitationCode")
	Call<String> sendInvitationCode(
			@Query("id") String id,
			@Query("invitation_code") String invitation_code
	);

	@GET("users/sendWarning")
	Call<String> sendWarning(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id
	);

	@POST("users/succeed")
	@FormUrlEncoded
	Call<String> succeed(
			@Query("id") String id,
			@Field("mail_address") String mail_address,
			@Field("password") String password
	);

	/**
	 * The paged variant: offset is a primitive int and is always sent, and there is no separate
	 * search point.
	 */
	@GET("users/thumbnailSearch")
	Call<String> thumbnailSearch(
			@Query("id") String id,
			@Query("gold") int gold,
			@Query("order") int order,
			@Query("sex") String sex,
			@Query("min_age") String min_age,
			@Query("max_age") String max_age,
			@Query("round") String round,
			@Query("min_height") String min_height,
			@Query("max_height") String max_height,
			@Query("prof1") String prof1,
			@Query("prof2") String prof2,
			@Query("prof3") String prof3,
			@Query("prof4") String prof4,
			@Query("prof5") String prof5,
			@Query("attachment") String attachment,
			@Query("word") String word,
			@Query("latitude") String latitude,
			@Query("longitude") String longitude,
			@Query("offset") int offset
	);

	@GET("users/userBlock")
	Call<String> blockUser(
			@Query("id") String id,
			@Query("target_user_id") int target_user_id
	);

	@GET("visitLogs/getVisitLogs")
	Call<String> getVisitLogs(
			@Query("id") String id
	);
}

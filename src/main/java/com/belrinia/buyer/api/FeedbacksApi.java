/*
 * Drives the buyer's order feedback flow: listing orders still awaiting feedback, fetching the
 * feedback left on one order item, and submitting or skipping feedback for an order. Each method
 * makes one asynchronous service call carrying deviceId, appVersion and the access token read from
 * BuyerPrefs at call time, then reports through a listener. Submit and skip accept a 2xx reply
 * only when its code equals "OK" ignoring case and otherwise report 500; the two read calls accept
 * any 2xx reply. Errors reach the listener only when MaintenanceUpgradeHandler declines them, with
 * the HTTP status, or -1 when none exists.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.util.Log;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.p.ApiResponse;
import com.belrinia.buyer.api.model.FeedbackList;
import com.belrinia.buyer.broadcast.MaintenanceUpgradeHandler;
import com.belrinia.buyer.model.Order;
import com.belrinia.buyer.model.Review;
import com.belrinia.buyer.storage.BuyerPrefs;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbacksApi {
	
	BuyerService apiService;
	String deviceId;
	int appVersion;
	Context context;
	
	BuyerPrefs sessionHelper;
	
	
	//  CONSTRUCTOR
	public FeedbacksApi(Context context, String deviceId, int appVersion, RestAdapter restAdapter) {
		apiService = restAdapter.create(BuyerService.class);
		this.context = context;
		this.deviceId = deviceId;
		this.appVersion = appVersion;
		sessionHelper = new BuyerPrefs(context);
	}

	
	// PENDING FEEDBACKS
	public interface PendingFeedbackListener {
		/**
		 * orders is the server's list on success and null on failure; message is the fixed
		 * "Success" or "Error".
		 */
		void onResult(boolean status, int statusCode, String message, List<Order> orders);
	}
	public void getPendingFeedbackOrders(final PendingFeedbackListener listener) {
		apiService.getPendingFeedbacks(deviceId, appVersion, sessionHelper.getAccessToken(), new Callback<List<Order>>() {
			@Override public void success(List<Order> orders, Response response) {
				Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [PendingFeedbackOrders]" + " >> " + "Success");
				// Any 2xx reply is success; the list is handed on as parsed, even when empty.
				listener.onResult(true, 200, "Success", orders);
			}
			@Override public void failure(RetrofitError error) {

				if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

					try {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [PendingFeedbackOrders]" + " >> " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
						listener.onResult(false, error.getResponse().getStatus(), "Error", null);
					} catch (Exception e) {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [PendingFeedbackOrders]" + " >> " + "Error = " + error.getKind());
						listener.onResult(false, -1, "Error", null);
					}
				}

			}
		});
	}
	
	
	
	// GET ORDER ITEM FEEDBACK
	public interface OrderItemFeedbackListener {
		/**
		 * review is whatever Retrofit parsed from the reply, and null on failure.
		 */
		void onResult(boolean status, int statusCode, String message, Review review);
	}
	public void getOrderItemFeedback(String orderItemId, final OrderItemFeedbackListener listener) {
		apiService.getOrderItemFeedback(deviceId, appVersion, sessionHelper.getAccessToken(), orderItemId, new Callback<Review>() {
			@Override public void success(Review orderItemFeedback, Response response) {
				Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [OrderItemFeedback]" + " >> " + "Success");
				// The Review object is passed on without checking its contents.
				listener.onResult(true, 200, "Success", orderItemFeedback);
			}
			@Override public void failure(RetrofitError error) {

				if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

					try {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [OrderItemFeedback]" + " >> " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
						listener.onResult(false, error.getResponse().getStatus(), "Error", null);
					} catch (Exception e) {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [OrderItemFeedback]" + " >> " + "Error = " + error.getKind());
						listener.onResult(false, -1, "Error", null);
					}
				}

			}
		});
	}


	// SUBMIT FEEDBACK
	public void submitFeedback(final String orderID, FeedbackList feedbackList, final StatusCallback listener) {
		// The service takes the feedback body before the order id, the reverse of this method's
		// parameters; orderID is final because the callbacks log it.
		apiService.postFeedback(deviceId, appVersion, sessionHelper.getAccessToken(), feedbackList, orderID, new Callback<ApiResponse>() {
			@Override public void success(ApiResponse apiResponse, Response response) {
				// A 2xx reply still fails unless the body has a code equal to "OK" in any case;
				// the 500 that follows is set by this code, not read from the response.
				if(apiResponse != null && apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("OK")) {
					Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SubmitFeedback]" + " >> " + "Success" + " , for order_id = " + orderID);
					listener.onStatus(true, 200, "Success");
				}
				else {
					Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SubmitFeedback]" + " >> " + "Failure" + " , for order_id = " + orderID);
					listener.onStatus(false, 500, "Failure");
				}
			}
			@Override public void failure(RetrofitError error) {

				if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

					try {
						// A network error with no response makes getStatus() throw, so the catch
						// reports -1 in its place.
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SubmitFeedback]" + " >> " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
						listener.onStatus(false, error.getResponse().getStatus(), "Error");
					} catch (Exception e) {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SubmitFeedback]" + " >> " + "Error = " + error.getKind());
						listener.onStatus(false, -1, "Error");
					}
				}

			}
		});
	}


	// SKIP FEEDBACK
	public void skipFeedback(final String orderID, final StatusCallback listener) {
		// Skipping sends only the order id, and the same "OK" check as submitFeedback decides
		// success.
		apiService.skipFeedback(deviceId, appVersion, sessionHelper.getAccessToken(), orderID, new Callback<ApiResponse>() {
			@Override public void success(ApiResponse apiResponse, Response response) {
				if(apiResponse != null && apiResponse.getCode() != null && apiResponse.getCode().equalsIgnoreCase("OK")) {
					Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SkipFeedback]" + " >> " + "Success" + " , for order_id = " + orderID);
					listener.onStatus(true, 200, "Success");
				}
				else {
					Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SkipFeedback]" + " >> " + "Failure" + " , for order_id = " + orderID);
					listener.onStatus(false, 500, "Failure");
				}
			}
			@Override public void failure(RetrofitError error) {

				if (! new MaintenanceUpgradeHandler(context).handleApiError(error) ) {

					try {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SkipFeedback]" + " >> " + "Error = " + error.getKind() + " , StatusCode = " + error.getResponse().getStatus());
						// Failure text is the fixed "Error"; any server message in the body is not
						// read.
						listener.onStatus(false, error.getResponse().getStatus(), "Error");
					} catch (Exception e) {
						Log.d("BelriniaLogs", "\n" + "FEEDBACKS_API : [SkipFeedback]" + " >> " + "Error = " + error.getKind());
						listener.onStatus(false, -1, "Error");
					}
				}

			}
		});
	}
	
}

/*
 * Builds and caches the app's API wrapper objects over one shared Retrofit RestAdapter. The
 * adapter is made when any API is first requested and reused afterwards, so every wrapper shares
 * one OkHttp client, one base URL and one log level. Each wrapper is created lazily with the
 * device ID and app version given to the factory, then kept for the life of the factory.
 */
package com.belrinia.buyer.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.belrinia.buyer.R;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ApiFactory {

    /**
     * Used to read the base URL string and the debuggable flag, and passed on to each API for its
     * preferences and error handling.
     */
    Context context;
    String deviceId;
    int appVersion;

    /**
     * Null until createRestAdapter first runs; after that, every API this factory creates uses
     * this same adapter.
     */
    RestAdapter restAdapter;
    AuthApi authApi;
    GeneralApi generalApi;
    CartApi cartApi;
    OrderApi orderApi;
    WalletApi walletApi;
    FeedbacksApi feedbacksApi;
    StockApi stockApi;
    CouponsApi couponsApi;
    CustomerSupportApi customerSupportApi;
    PaymentApi paymentApi;
    ProfileApi profileApi;
    ItemsApi itemsApi;
    AddressBookApi addressBookApi;


    /**
     * Builds nothing yet; the adapter and the APIs wait for the first getter call.
     */
    public ApiFactory(Context context, String deviceId, int appVersion){
        this.context = context;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }



    /**
     * Returns the cached adapter, building it only on first use, so changes to the context's
     * resources after that have no effect.
     */
    private RestAdapter createRestAdapter(){
        if(restAdapter == null){
            // Customized http client
            OkHttpClient client = new OkHttpClient();
            // Read and connect timeouts are both five minutes, so a stalled request can run that
            // long before its callback gets an error.
            client.setReadTimeout(5, TimeUnit.MINUTES);
            client.setConnectTimeout(5, TimeUnit.MINUTES);

            // The base URL comes from a string resource, so it can differ per build or resource
            // set. LogLevel.FULL logs request and response lines, headers and bodies, tokens and
            // buyer details among them, so only a debuggable build logs; others log nothing.
            restAdapter = new RestAdapter.Builder()
                    .setEndpoint(context.getString(R.string.belrinia_base_url))
                    .setClient(new OkClient(client)) // Customized http client
                    .setLogLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                    .build();
        }
        return restAdapter;
    }



    /**
     * Each getter creates its API on the first call and returns the same instance afterwards. The
     * deviceId and appVersion given to the factory stay fixed for that instance.
     */
    public AddressBookApi getAddressBookApi() {
        if(addressBookApi == null){
            addressBookApi = new AddressBookApi(context, deviceId, appVersion, createRestAdapter());
        }
        return addressBookApi;
    }

    public AuthApi getAuthApi() {
        if(authApi == null){
            authApi = new AuthApi(context, deviceId, appVersion, createRestAdapter());
        }
        return authApi;
    }

    public CartApi getCartApi() {
        if(cartApi == null){
            cartApi = new CartApi(context, deviceId, appVersion, createRestAdapter());
        }
        return cartApi;
    }

    public CouponsApi getCouponsApi() {
        if(couponsApi == null){
            couponsApi = new CouponsApi(context, deviceId, appVersion, createRestAdapter());
        }
        return couponsApi;
    }

    public CustomerSupportApi getCustomerSupportApi() {
        if(customerSupportApi == null){
            customerSupportApi = new CustomerSupportApi(context, deviceId, appVersion, createRestAdapter());
        }
        return customerSupportApi;
    }

    public FeedbacksApi getFeedbacksApi() {
        if(feedbacksApi == null){
            feedbacksApi = new FeedbacksApi(context, deviceId, appVersion, createRestAdapter());
        }
        return feedbacksApi;
    }

    public GeneralApi getGeneralApi() {
        if(generalApi == null){
            generalApi = new GeneralApi(context, deviceId, appVersion, createRestAdapter());
        }
        return generalApi;
    }

    public ItemsApi getItemsApi() {
        if(itemsApi == null){
            itemsApi = new ItemsApi(context, deviceId, appVersion, createRestAdapter());
        }
        return itemsApi;
    }

    public OrderApi getOrderApi() {
        if(orderApi == null){
            orderApi = new OrderApi(context, deviceId, appVersion, createRestAdapter());
        }
        return orderApi;
    }

    public PaymentApi getPaymentApi() {
        if(paymentApi == null){
            paymentApi = new PaymentApi(context, deviceId, appVersion, createRestAdapter());
        }
        return paymentApi;
    }

    public ProfileApi getProfileApi() {
        if(profileApi == null){
            profileApi = new ProfileApi(context, deviceId, appVersion, createRestAdapter());
        }
        return profileApi;
    }

    public StockApi getStockApi() {
        if(stockApi == null){
            stockApi = new StockApi(context, deviceId, appVersion, createRestAdapter());
        }
        return stockApi;
    }

    public WalletApi getWalletApi() {
        if(walletApi == null){
            walletApi = new WalletApi(context, deviceId, appVersion, createRestAdapter());
        }
        return walletApi;
    }

}

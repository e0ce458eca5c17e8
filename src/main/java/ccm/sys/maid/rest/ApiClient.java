/*
 * Builds a new Retrofit instance on each call, so a newly saved server address applies to the next
 * request; with no saved address it uses the built-in default.
 */
package ccm.sys.maid.rest;

import android.content.Context;

import ccm.sys.maid.MyApplication;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import static ccm.sys.maid.Constant.TAG_URL;

public class ApiClient {

    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder()
                .baseUrl(MyApplication.prefs(context).getString(TAG_URL, MyApplication.GATE_URL))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}

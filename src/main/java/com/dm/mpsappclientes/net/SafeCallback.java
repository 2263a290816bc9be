/*
 * Wraps a Retrofit callback so that the given views are disabled as soon as the callback is
 * created. They are enabled again when the call ends in either onResponse or onFailure, before the
 * subclass's onSuccess or onError runs.
 */
package com.dm.mpsappclientes.net;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SafeCallback<T> implements Callback<T> {
    private final List<View> viewsToDisable = new ArrayList<>();

    public SafeCallback(View... views) {
        if (views != null) {
            for (View v : views) {
                if (v != null) {
                    viewsToDisable.add(v);
                    v.setEnabled(false);
                }
            }
        }
    }

    /**
     * Marked final so a subclass cannot skip re-enabling the views; they stay disabled if this
     * object is never passed to enqueue.
     */
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        enableViews();
        onSuccess(call, response);
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        enableViews();
        onError(call, t);
    }

    private void enableViews() {
        for (View v : viewsToDisable) {
            if (v != null) v.setEnabled(true);
        }
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);
    public abstract void onError(Call<T> call, Throwable t);
}

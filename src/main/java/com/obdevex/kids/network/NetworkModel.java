/*
 * Each loadDataFromServer call subscribes to one socket request on NetworkClient.scheduler and
 * passes the value or error to that request's listener on the main thread. Every subscription is
 * kept in one CompositeDisposable, so onStop cancels all pending requests and their listeners are
 * not called. clear, unlike dispose, still accepts new subscriptions, so the same model can load
 * again after onStop.
 */
package com.obdevex.kids.network;

import com.obdevex.kids.components.MyApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/** Runs socket requests for a screen and hands the replies to listeners on the main thread until onStop. */
public class NetworkModel {

    private final CompositeDisposable disposables = new CompositeDisposable();

    public <T> void loadDataFromServer(final SocketRequest<T> request) {
        // Adding the Disposable is what lets onStop cancel this request; without it, a reply could
        // reach a listener after the screen has stopped.
        disposables.add(MyApplication.getInstance().getNetworkClient().socketRequest(request.clazz, request.params)
                .subscribeOn(NetworkClient.scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) {
                        request.listener.onSuccess(t);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        request.listener.onError(throwable);
                    }
                }));
    }

    public void onStop() {
        disposables.clear();
    }

    public interface NetworkListener<T> {
        void onError(Throwable throwable);

        void onSuccess(T t);
    }

    /**
     * Bundles what one request needs: the parameter object to send, the listener, and the reply
     * class that is passed to socketRequest.
     */
    public static class SocketRequest<T> {
        final Object params;
        final NetworkListener<T> listener;
        final Class<T> clazz;

        public SocketRequest(Object params, NetworkListener<T> listener, Class<T> clazz) {
            this.params = params;
            this.listener = listener;
            this.clazz = clazz;
        }
    }
}

/*
 * Provides a transformer that ties a ProgressDialog to an Observable's lifetime: doOnSubscribe
 * opens it and doFinally closes it, both through runOnMain. The one-slot array holds the dialog
 * between the two callbacks and is shared by every subscription to the transformed Observable.
 */
package com.talvano.hcm.utils.rxJava;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Shows a loading dialog over the given activity while a request runs: it opens when the request
 * is subscribed and closes when it completes, fails or is disposed. The dialog is always shown and
 * closed on the main thread, whatever thread the subscription happens on. A null or finishing
 * activity gets no dialog.
 */
public class ProgressUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> ObservableTransformer<T, T> applyProgressBar(final Activity activity) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // An array because the anonymous classes can only capture effectively final
                // locals, while the dialog itself changes.
                final ProgressDialog[] dialog = new ProgressDialog[1];
                return upstream
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A second subscription while a dialog is open finds the
                                        // slot filled and opens no new dialog.
                                        if (activity == null || activity.isFinishing() || dialog[0] != null) {
                                            return;
                                        }
                                        dialog[0] = new ProgressDialog(activity);
                                        dialog[0].setMessage("加载中...");
                                        // Not cancelable, so the back key cannot close it while
                                        // the request runs; only doFinally does.
                                        dialog[0].setCancelable(false);
                                        dialog[0].show();
                                    }
                                });
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog[0] != null) {
                                            // The checks keep dismiss from touching a window that
                                            // is already closed or whose activity is gone.
                                            if (dialog[0].isShowing() && !activity.isDestroyed()) {
                                                dialog[0].dismiss();
                                            }
                                            // Cleared so a later subscription can show a dialog
                                            // again.
                                            dialog[0] = null;
                                        }
                                    }
                                });
                            }
                        });
            }
        };
    }

    /**
     * Runs inline on the main thread, otherwise posts; posted runnables run in the order they were
     * posted.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}

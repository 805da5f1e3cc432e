/*
 * ButterKnife binding for QRScanActivity. The constructor finds the barcode view and toolbar and
 * stores them in the activity's fields. It also wires the pick-image and exit buttons to
 * clientButton and exit through debouncing listeners. unbind undoes this by clearing the fields
 * and listeners, and it can succeed only once per binding.
 */
package com.talvano.hcm.qrcode;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

@SuppressWarnings("ALL")
public class QRScanActivity_ViewBinding implements Unbinder {
    private QRScanActivity target;

    private View clientButtonView;
    private View exitButtonView;

    @UiThread
    public QRScanActivity_ViewBinding(QRScanActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public QRScanActivity_ViewBinding(final QRScanActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the view is missing or of another type, naming the
        // field in its message.
        target.mBarcodeView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mBarcodeView'", CompoundBarcodeView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.button, "method 'clientButton'");
        clientButtonView = view;
        // The debouncing listener drops a rapid repeat click before forwarding it to the activity
        // method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clientButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_exit, "method 'exit'");
        exitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.exit();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        QRScanActivity target = this.target;
        // After a first unbind, target is null, so a second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBarcodeView = null;
        target.toolbar = null;

        // The click listeners are removed so that the button views no longer reference the
        // activity.
        clientButtonView.setOnClickListener(null);
        clientButtonView = null;
        exitButtonView.setOnClickListener(null);
        exitButtonView = null;
    }
}

/*
 * Binds the scanner activity's views and clicks. The constructor stores the barcode view and
 * toolbar in the activity's fields and attaches debounced listeners on button and btn_exit that
 * call clientButton and exit. The one-argument form uses the window decor view as root. unbind may
 * run only once: it nulls the fields, removes both listeners and drops its own view references,
 * and a second call throws.
 */
package com.talvano.hcm.activity;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class QRScanNewActivity_ViewBinding implements Unbinder {
  private QRScanNewActivity target;

  /**
   * Both click views are kept so unbind can detach their listeners.
   */
  private View clientButtonView;

  private View exitButtonView;

  public QRScanNewActivity_ViewBinding(QRScanNewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRScanNewActivity_ViewBinding(final QRScanNewActivity target, View source) {
    this.target = target;

    target.mBarcodeView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mBarcodeView'", CompoundBarcodeView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    clientButtonView = Utils.findRequiredView(source, R.id.button, "method 'clientButton'");
    // Rapid repeat taps are ignored, so one quick double tap opens the picker only once.
    clientButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clientButton();
      }
    });
    exitButtonView = Utils.findRequiredView(source, R.id.btn_exit, "method 'exit'");
    exitButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  public void unbind() {
    QRScanNewActivity target = this.target;
    // target is null after the first unbind, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeView = null;
    target.toolbar = null;

    clientButtonView.setOnClickListener(null);
    clientButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;
  }
}

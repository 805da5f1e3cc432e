/*
 * Binds the activity's barcode view: the constructor finds the content view under the given root,
 * checks its type and stores it in mBarcodeView. The one-argument form uses the window decor view
 * as root. unbind clears the field and may run only once; a second call throws.
 */
package com.talvano.hcm.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

public class QRScanCloudActivity_ViewBinding implements Unbinder {
  private QRScanCloudActivity target;

  public QRScanCloudActivity_ViewBinding(QRScanCloudActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public QRScanCloudActivity_ViewBinding(QRScanCloudActivity target, View source) {
    this.target = target;

    target.mBarcodeView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mBarcodeView'", CompoundBarcodeView.class);
  }

  @Override
  public void unbind() {
    QRScanCloudActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBarcodeView = null;
  }
}

/*
 * Butter Knife binding for WindowDetailActivity that looks up the bridge web view, the back
 * button, the title bar text and the notice's title, date and content views by id into the
 * activity's fields, and nulls them in unbind. A missing id or a view of another class makes the
 * constructor fail. unbind is allowed once.
 */
package com.talvano.hcm.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvano.hcm.R;
import wendu.dsbridge.DWebView;

public class WindowDetailActivity_ViewBinding implements Unbinder {
  private WindowDetailActivity target;

  public WindowDetailActivity_ViewBinding(WindowDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WindowDetailActivity_ViewBinding(WindowDetailActivity target, View source) {
    this.target = target;

    // The view is cast to DWebView, so the layout must declare that class at this id, not a plain
    // WebView.
    target.dWebView = Utils.findRequiredViewAsType(source, R.id.dwebview, "field 'dWebView'", DWebView.class);
    target.leftButton = Utils.findRequiredViewAsType(source, R.id.leftButton, "field 'leftButton'", Button.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'titleText'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  public void unbind() {
    WindowDetailActivity target = this.target;
    // A repeated unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dWebView = null;
    target.leftButton = null;
    target.titleText = null;
    target.tvTitle = null;
    target.tvDate = null;
    target.tvContent = null;
  }
}

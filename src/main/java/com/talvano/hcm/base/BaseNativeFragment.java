/*
 * Abstract RxFragment base that requires each subclass to implement initView(View) and initData().
 */
package com.talvano.hcm.base;

import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseNativeFragment extends RxFragment {

    public abstract void initView(View view);

    public abstract void initData();

}

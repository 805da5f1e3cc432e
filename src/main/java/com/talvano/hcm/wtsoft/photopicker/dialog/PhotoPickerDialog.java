/*
 * Dialog whose content slides in to offer taking a photo, choosing from the album, or cancelling.
 * A button tap requests the needed runtime permissions through PermissionUtil. The permission
 * result then either launches the camera or album from the host activity or reports null to the
 * callback, and the dialog is dismissed. Camera launches rely on the PhotoPicker singleton to
 * create and remember the output file. Both launches use request codes that
 * PhotoPicker.handleResult later matches.
 */
package com.talvano.hcm.wtsoft.photopicker.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.talvano.hcm.R;
import com.talvano.hcm.utils.ToastUtils;
import com.talvano.hcm.wtsoft.base.BaseDialog;
import com.talvano.hcm.wtsoft.photopicker.activity.AlbumsActivity;
import com.talvano.hcm.wtsoft.photopicker.interfaces.PhotoPickerCallback;
import com.talvano.hcm.wtsoft.photopicker.util.ImageGlobal;
import com.talvano.hcm.wtsoft.photopicker.util.permission.PermissionCallback;
import com.talvano.hcm.wtsoft.photopicker.util.permission.PermissionUtil;

import java.io.File;

public class PhotoPickerDialog extends BaseDialog implements View.OnClickListener {
        View shadow;
        Button takePhotoBt, checkPhotoBt, cancelBt;


        LinearLayout contentLl;
        /**
         * Assigned directly by PhotoPicker.show(); it may be null, so every use here is guarded.
         */
        PhotoPickerCallback photoPickerCallback;

        @Override
        public View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.photo_picker_dialog, container, false);
            bindView(view);
            initListener();
            initAnimation();
            return view;
        }

        private void bindView(View parent) {
            shadow = parent.findViewById(R.id.shadow);
            takePhotoBt = parent.findViewById(R.id.take_photo_bt);
            checkPhotoBt = parent.findViewById(R.id.check_photo_bt);
            cancelBt = parent.findViewById(R.id.cancel_bt);
            contentLl = parent.findViewById(R.id.content_ll);
            // Labels come from ImageGlobal.TEXT_FETCHER, which PhotoPicker.textFetcher replaces
            // only with a non-null value.
            takePhotoBt.setText(ImageGlobal.TEXT_FETCHER.takePhotoText());
            checkPhotoBt.setText(ImageGlobal.TEXT_FETCHER.checkPhotoText());
            cancelBt.setText(ImageGlobal.TEXT_FETCHER.pickerCancelText());
        }


        private void initListener() {
            takePhotoBt.setOnClickListener(this);
            checkPhotoBt.setOnClickListener(this);
            // A tap on the shadow outside the content is handled like the cancel button.
            shadow.setOnClickListener(this);
            cancelBt.setOnClickListener(this);
        }


        private void initAnimation() {
            // Slides the content up from one own height below its place to rest; the out animation
            // reverses this. Each runs 100 ms, overshooting on the way in and accelerating on the
            // way out.
            TranslateAnimation inAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0
            );
            inAnimation.setDuration(100);
            inAnimation.setInterpolator(new OvershootInterpolator());

            TranslateAnimation outAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1
            );
            outAnimation.setDuration(100);
            outAnimation.setInterpolator(new AccelerateInterpolator());

            // Both animations are registered with BaseDialog for contentLl.
            addAnimation(contentLl, inAnimation, outAnimation);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.take_photo_bt) {
                // The camera needs camera and storage permission. If any is denied, the user sees
                // the permission hint and the callback gets null. The dialog is dismissed either
                // way once the permission result arrives.
                PermissionUtil.with(this).
                        camera().
                        storage().
                        callback(new PermissionCallback() {
                            @Override
                            public void callback(String[] deniedPermissions) {
                                if (PermissionUtil.arrayIsEmpty(deniedPermissions)) {
                                    startCamera();
                                } else {
                                    ToastUtils.show(ImageGlobal.TEXT_FETCHER.takePermissionHint());
                                    if (photoPickerCallback != null) {
                                        photoPickerCallback.onPickerOver(null);
                                    }
                                }
                                dismiss();
                            }
                        }).
                        request();

            } else if (v.getId() == R.id.check_photo_bt) {
                // Only storage is requested, and the denied list is not examined: the album opens
                // and the dialog closes once the request completes.
                PermissionUtil.with(this).
                        storage().
                        callback(new PermissionCallback() {
                            @Override
                            public void callback(String[] deniedPermissions) {
                                startAlbum();
                                dismiss();
                            }
                        }).
                        request();
            } else if (v.getId() == R.id.cancel_bt || v.getId() == R.id.shadow) {
                // Cancel or a tap on the shadow ends the pick with null.
                if (photoPickerCallback != null) {
                    photoPickerCallback.onPickerOver(null);
                }
                dismiss();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Passes the grant results on to PermissionUtil, through which the requests in onClick
            // were made.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PermissionUtil.handleResult(requestCode, permissions, grantResults);
        }

        /**
         * Asks the PhotoPicker singleton for a fresh output file, which also records it as
         * lastPhoto for the TAKE_PHOTO result.
         */
        private void startCamera() {
            File photoFile = PhotoPicker.get().createNewPhotoFile();
            Uri uri;
            // Up to API 23 a file Uri is passed directly. Newer versions use a FileProvider
            // content Uri whose authority is the package name plus a fixed suffix and must match a
            // declared provider.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                uri = Uri.fromFile(photoFile);
            } else {
                uri = FileProvider.getUriForFile(getActivity(),
                        getActivity().getPackageName() + ".photopicker.util.PhotoFileProvider",
                        photoFile);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Lets the camera app read and write the output Uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Started from the activity, not the fragment, so the result reaches the activity.
            getActivity().startActivityForResult(intent, ImageGlobal.TAKE_PHOTO);
        }

        /**
         * Forwards the dialog arguments, which hold AVAILABLE_SIZE when PhotoPicker.show() set it,
         * so the album receives the limit; the result returns under CHOOSE_IMG.
         */
        private void startAlbum() {
            Intent albumIntent = new Intent(getActivity(), AlbumsActivity.class);
            if (getArguments() != null) {
                albumIntent.putExtras(getArguments());
            }
            getActivity().startActivityForResult(albumIntent, ImageGlobal.CHOOSE_IMG);
        }
    }

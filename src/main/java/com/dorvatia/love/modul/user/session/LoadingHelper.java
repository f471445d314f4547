/*
 * Shows a dialog that asks for an image verification code and hands the typed code, with its key,
 * to a LoadingListener. The dialog is built on the first show and kept for reuse. Each time it
 * goes from hidden to shown a new image is requested, and tapping the image requests another.
 * Requests go through VerifyCodeSender one at a time, and their callbacks skip UI updates once the
 * activity is finishing. Confirm needs non-empty input, and dismissing the dialog clears the
 * input.
 */
package com.dorvatia.love.modul.user.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvatia.love.R;
import com.dorvatia.love.common.utils.SystemUtils;
import com.dorvatia.love.core.ToastUtils;
import com.dorvatia.love.modul.user.auth.VerifyCodeSender;
import com.dorvatia.love.modul.user.entity.ImgVerifyCode;

public class LoadingHelper {
    private ImageView codeImage;
    private EditText codeInput;
    private Activity activity;
    private Dialog dialog;
    private LoadingListener listener;
    private VerifyCodeSender codeLoader;
    /**
     * True while a code request is outstanding; refreshCode returns early while it is set, so
     * repeated taps start only one request.
     */
    private boolean loading;
    /**
     * The last received code; its key is sent along with the confirmed input.
     */
    private ImgVerifyCode verifyCode;


    public LoadingHelper(Activity activity, LoadingListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // Nothing happens for a null or finishing activity.
        if (activity != null && !activity.isFinishing()) {
            // A new image is requested only when the dialog goes from unshown to shown; calling
            // show while it is open only asks for the soft keyboard again.
            if (dialog == null) {
                createDialog();
                dialog.show();
                refreshCode();
            } else if (!dialog.isShowing()) {
                dialog.show();
                refreshCode();
            }
            if (codeInput != null) {//延迟弹出虚拟键盘
                // Posted on the input view to run 100 ms later, after the dialog has been shown
                // above.
                codeInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtils.showSoftInput(activity, codeInput);
                    }
                }, 100);
            }
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Does nothing before the first show, because no dialog exists until then.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.Dorvatia_Custom_Dialog);
        View content = LayoutInflater.from(activity).inflate(R.layout.fx_identify_code_dialog, null);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.fx_dialog_show_fade);
        // Removing the decor padding lets the content fill the width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attr = window.getAttributes();
        // 275 dp is converted to pixels for the device density, e.g. 550 px at density 2.
        attr.width = SystemUtils.dpToPx(activity, 275.0F);
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        dialog.setContentView(content);
        dialog.setCancelable(true);

        codeInput = (EditText) content.findViewById(R.id.fx_identify_code_input);
        codeImage = (ImageView) content.findViewById(R.id.fx_verify_code_img);
        content.findViewById(R.id.fa_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a toast and does not call the listener; before any code has
                // arrived, the key is sent as an empty string.
                if (!TextUtils.isEmpty(codeInput.getText())) {
                    if (listener != null) {
                        listener.onConfirm(codeInput.getText().toString(),
                                verifyCode != null ? verifyCode.mVerifyKey : "");
                    }
                } else {
                    ToastUtils.showShort(activity, "请输入验证码");
                }
            }
        });
        content.findViewById(R.id.fx_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the dismiss listener below then clears the input.
                dialog.dismiss();
            }
        });
        content.findViewById(R.id.fx_verify_code_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshCode();
            }
        });

        // Every dismissal, by cancel or back press, clears the typed code, so a reopened dialog
        // starts empty.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                codeInput.setText("");
            }
        });
    }

    private void refreshCode() {
        // The sender is created on first use and reused for later requests.
        if (codeLoader == null) {
            codeLoader = new VerifyCodeSender();
        }
        if (loading) {
            return;
        }
        loading = true;
        // Each outcome clears loading first, so a failed request does not block the next tap.
        codeLoader.sendVerifyCode("SmsCheckCode", 0, new VerifyCodeSender.VerifyCodeCallback() {
            @Override
            public void onCodeReceived(ImgVerifyCode verifyCode) {
                loading = false;
                // Stored before the activity check, so confirm still has the key even when the UI
                // update is skipped.
                LoadingHelper.this.verifyCode = verifyCode;
                if (isActivityGone()) return;
                if (codeImage != null) {
                    codeImage.setImageBitmap(verifyCode.mVerifyCode);
                    // Old input is cleared because it was typed for the previous image.
                    codeInput.setText("");
                }
            }

            @Override
            public void onCodeFailed(int errorCode) {
                loading = false;
                if (isActivityGone()) return;
                // Only error code 0 shows the error image; other codes leave the old image in
                // place.
                if (errorCode == 0) {
                    if (codeImage != null) {
                        codeImage.setImageResource(R.drawable.fx_img_verify_code_error);
                    }
                }
            }

            @Override
            public void onNotLoggedIn() {
                loading = false;
                if (isActivityGone()) return;
                // This outcome only shows a toast and leaves the image as it was.
                ToastUtils.showShort(activity, "请检查你的网络");
            }
        });
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    public interface LoadingListener {
        void onConfirm(String code, String verifyKey);
    }
}

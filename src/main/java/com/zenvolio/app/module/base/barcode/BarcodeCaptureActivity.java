package com.zenvolio.app.module.base.barcode;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenvolio.app.activity.qc.ScanInterestInfoActivity;
import com.zenvolio.app.activity.qc.ScanRoleInfoActivity;
import com.zenvolio.app.module.base.integral.activity.ScanVipInfoActivity;
import com.zenvolio.app.network.restful.api.request.account.InterestGetIdResponse;
import com.zenvolio.app.network.restful.api.request.account.UsersRoleScanIdResponse;
import com.zenvolio.app3023.R;
import com.zenvolio.core.activity.H5Activity;
import com.zenvolio.core.activity.TitleBarActivity;
import com.zenvolio.core.network.StatusCallback;
import com.zenvolio.core.receiver.NetworkReceiver;
import com.zenvolio.core.util.CommonUtils;
import com.zenvolio.core.view.dialog.MyCustomDialog;
import com.zenvolio.core.view.dialog.TextDialog;
import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 二维码扫描界面
 */
public class BarcodeCaptureActivity extends TitleBarActivity implements ScanResultHandler.ScanView, BarcodeCallback {

    private CompoundBarcodeView barcodeView;
    private ScanResultHandler presenter;
    private MyCustomDialog progressDialog;
    private ImageView scannerLaser;
    private ObjectAnimator laserAnimator;
    private View networkHint;
    public static final Collection<String> decodeFormats = Collections.singleton("QR_CODE");
    private StatusCallback networkListener;
    private boolean paused = true;

    private void initCamera() {
        Camera camera = null;
        try {
            // Probe camera access before the scanner view takes over
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
            if (camera != null) {
                camera.release();
            }
            final TextDialog dialog = new TextDialog().create(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setTitle("无法打开相机，可能是没有权限，请到系统权限管理或360手机卫士等安全类应用中开启“拍照/录像”权限。");
            dialog.addButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
        barcodeView = (CompoundBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        scannerLaser = (ImageView) findViewById(R.id.scannerLaser);
        networkHint = findViewById(R.id.network_hint);
        if (NetworkReceiver.isNetworkAvailable()) {
            scannerLaser.post(new Runnable() {
                @Override
                public void run() {
                    hideNetworkHint();
                }
            });
        } else {
            showNetworkHint();
        }
        networkListener = new StatusCallback() {
            @Override
            public void onResult(boolean busy, int network) {
                if (busy) {
                    hideNetworkHint();
                } else {
                    showNetworkHint();
                }
            }
        };
        NetworkReceiver.addListener(networkListener);
        barcodeView.initializeFromIntent(getIntent());
        barcodeView.decodeContinuous(this);
    }

    private void showNetworkHint() {
        networkHint.setVisibility(View.VISIBLE);
        paused = true;
        stopLaserAnimation();
        scannerLaser.setVisibility(View.GONE);
    }

    private void startLaserAnimation() {
        int scanLaserHeight = scannerLaser.getHeight();
        int centerFrameHeight = findViewById(R.id.centerFrame).getHeight();
        if (laserAnimator != null && laserAnimator.isRunning()) {
            return;
        }
        laserAnimator = ObjectAnimator.ofFloat(scannerLaser, "translationY", -scanLaserHeight + 1, centerFrameHeight);
        laserAnimator.setDuration(2000);
        laserAnimator.addListener(new RestartingAnimatorListener());
        laserAnimator.start();
    }

    private void stopLaserAnimation() {
        if (laserAnimator != null) {
            laserAnimator.removeAllListeners();
            laserAnimator.cancel();
        }
    }

    public void hideNetworkHint() {
        networkHint.setVisibility(View.GONE);
        scannerLaser.setVisibility(View.VISIBLE);
        startLaserAnimation();
        paused = false;
    }

    @Override
    public void onVipScanned(long interestId, long roleId, long extraTime) {
        Intent intent = new Intent(this, ScanVipInfoActivity.class);
        intent.putExtra("intrest_id", interestId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("extra_time", extraTime);
        startActivity(intent);
        finish();
    }

    @Override
    public void onInterestScanned(InterestGetIdResponse response) {
        Intent intent = new Intent(this, ScanInterestInfoActivity.class);
        Gson gson = new Gson();
        intent.putExtra("extra_data", gson.toJson(response.getInterest()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onRoleScanned(UsersRoleScanIdResponse response) {
        Intent intent = new Intent(this, ScanRoleInfoActivity.class);
        Gson gson = new Gson();
        intent.putExtra("extra_data", gson.toJson(response.getRoleScanInfo()));
        startActivity(intent);
        finish();
    }

    @Override
    public void barcodeResult(BarcodeResult object) {
        if (paused) {
            return;
        }
        if (object.getText() == null) {
            return;
        }
        paused = true;
        if (laserAnimator != null) {
            laserAnimator.removeAllListeners();
            laserAnimator.cancel();
        }
        presenter.handleScanResult(object.getText());
    }

    @Override
    public void onUrlScanned(String url) {
        Intent intent = new Intent(this, H5Activity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }

    @Override
    public void showProgressDialog() {
        progressDialog = new MyCustomDialog(this);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSignInSuccess() {
        CommonUtils.showToast(this, "签到成功");
        finish();
    }

    @Override
    public void showLoadError() {
        final TextDialog dialog = new TextDialog().create(this);
        dialog.setHead("数据加载失败");
        dialog.addButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle state) {
        setTransparentStatusBar(true);
        super.onCreate(state);
        setContentView(R.layout.activity_qccode_capture);
        resetTopViewColor();
        adjustForStatusBar();
        presenter = new ScanResultHandler(this, this);
        initCamera();
    }

    @Override
    protected void onDestroy() {
        if (networkListener != null) {
            NetworkReceiver.removeListener(networkListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (barcodeView != null) {
            barcodeView.resume();
        }
        if (!paused) {
            if (laserAnimator != null && !laserAnimator.isRunning()) {
                laserAnimator.addListener(new RestartingAnimatorListener());
                laserAnimator.start();
            }
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (barcodeView != null) {
            barcodeView.pause();
        }
        if (laserAnimator != null) {
            laserAnimator.removeAllListeners();
            laserAnimator.cancel();
        }
        super.onStop();
    }

    private class RestartingAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            animation.setStartDelay(300);
            animation.start();
        }

    }
}

package com.talvidex.lenwave.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.talvidex.lenwave.R;
import com.talvidex.lenwave.entities.LoginClient;
import com.talvidex.lenwave.presenter.LoginPresenter;
import com.talvidex.lenwave.presenter.ResultCallback;

public class ScanCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = ScanCaptureActivity.class.getSimpleName();
    private SurfaceView previewView;
    private AutoScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_capture);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        scannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattached on every resume so that the overlay follows the cameraManager field the base
        // class holds at that moment.
        scannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getPreviewView() {
        // Falls back to a fresh lookup when this is called before onCreate has cached the view.
        return previewView == null ? (SurfaceView) findViewById(R.id.preview_view) : previewView;
    }

    @Override
    public void onCodeDecoded(Result rawResult, Bitmap barcode, float scaleFactor) {
        Log.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, false);
        Toast.makeText(this, rawResult.getText(), Toast.LENGTH_LONG).show();
        handleScanResult(rawResult.getText());
    }

    private void handleScanResult(String result) {
        if (handleUri(result))
            return;
    }

    /**
     * 统一处理uri
     */
    private boolean handleUri(String result) {
        // Returns false for any other text so the caller can try something else; true means the
        // text was consumed.
        if (!result.toLowerCase().startsWith("iptapp://")) {
            return false;
        }
        Uri uri = Uri.parse(result);
        if ("scanlogin".equalsIgnoreCase(uri.getHost())) {
            loginWithCode(uri.getQueryParameter("code"));
        } else {
            Intent intent = new Intent();
            // The intent carries only data, with no action or component, so the system picks the
            // handler from the lowercased URI.
            intent.setData(Uri.parse(result.toLowerCase()));
            startActivity(intent);
        }
        return true;
    }

    /**
     * 二维码登录
     */
    private void loginWithCode(String code) {
        // A new presenter is made for each scan, with null as the second argument, and a
        // successful result goes to handleLogin.
        new LoginPresenter(this, null).loginByScancode(code, new ResultCallback<LoginClient>() {
            @Override
            protected void onSuccess(LoginClient info) {
                handleLogin(info);
            }

            /**
             * 处理登录结果
             */
            protected void handleLogin(LoginClient info) {
            }
        });
    }

}

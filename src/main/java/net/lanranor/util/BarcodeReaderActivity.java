/*
 * Scans a badge barcode or QR code with the camera and returns the decoded text to the caller
 * under CAPTURED_TEXT. onCreate reads the timeout and the code type from configuration, starts
 * continuous decoding and routes the camera permission check through the dispatcher. A timer
 * started in onResume and stopped in onPause shows a "not recognized" dialog if no code is read in
 * time. From that dialog the user can retry, which restarts the timer, or return an empty result
 * for manual entry.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * <p> This class will handle Barcode and QRCode on the same screen</p>
 */
public class BarcodeReaderActivity extends AppCompatActivity {
    @Bind(R.id.lead_capture_description)
    TextView mScannerDescription;
    @Bind(R.id.lead_qr_code_background)
    ImageView mQRCodeBackground;
    @Bind(R.id.lead_qr_code_scanner)
    ImageView mQRCodeScanner;
    @Bind(R.id.barcode_view)
    CompoundBarcodeView mBarcodeView;
    @Bind(R.id.lead_register_cancel_button)
    ImageButton mRegisterCancelButton;

    /**
     * The result intent carries the scanned text under this key, and an empty string means the
     * user chose manual entry.
     */
    public static final String CAPTURED_TEXT = "captured_text";
    private static final String SCAN_MODE ="SCAN_MODE";
    private static final String QR_CODE_MODE ="QR_CODE_MODE";
    /**
     * These mode strings are the values the scanner view reads from the SCAN_MODE extra:
     * one-dimensional barcodes or QR codes only.
     */
    private static final String BARCODE_MODE ="ONE_D_MODE";
    private static final int QR_CODE_TYPE = 2;
    private static final int BAR_CODE_TYPE = 1;
    /**
     * The handler is created on the first setTimerHandler call and reused afterwards, and the
     * timeout is in milliseconds.
     */
    private Handler mScannerCredentialHandler;
    private int mScannerCredentialTimeout;

    /**
     * Any decoded code ends the scan at once and becomes the activity's result.
     */
    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            closeActivity(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Fires when the timeout passes without a scan. It clears the pending callback before showing
     * the dialog.
     */
    protected Runnable mRunnableScannerCredential = new Runnable() {
        @Override
        public void run() {
            removeTimerHandler();
            showLeadCodeNotRecognizedDialog();
        }
    };

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED.
     */
    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister(){
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);
        ButterKnife.bind(this);
        String timeout = ResourceManager.getString("scanner_credential_timeout", AppgradeApplication.getAppEventSlug());
        // An empty or "0" setting gives 10000 ms. Any other value is in seconds, so "15" gives
        // 15000 ms.
        mScannerCredentialTimeout = TextUtils.isEmpty(timeout) || timeout.equals("0")  ? 10000 : Integer.parseInt(timeout) * 1000; // Multiply 1000 to get miliseconds
        if (getSupportActionBar() !=null) getSupportActionBar().hide();
        String codeType = ResourceManager.getString("lead_scan_code_type", AppgradeApplication.getAppEventSlug());
        // A missing setting or any value other than 1 or 2 leaves the scanner view on its default
        // formats.
        int type = TextUtils.isEmpty(codeType) ? 0 :Integer.parseInt(codeType);
        if(type == BAR_CODE_TYPE) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_MODE, BARCODE_MODE);
            mBarcodeView.initializeFromIntent(intent);
        }else if(type == QR_CODE_TYPE){
            Intent intent = new Intent();
            intent.putExtra(SCAN_MODE, QR_CODE_MODE);
            mBarcodeView.initializeFromIntent(intent);
        }
        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");
        // With this flag on, the custom QR overlay images replace the scanner's own viewfinder.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);
            mQRCodeBackground.setVisibility(View.VISIBLE);
            mQRCodeScanner.setVisibility(View.VISIBLE);
        }
        mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));
        // Calls barcodeResume at once if the camera permission is already granted. Otherwise it
        // asks for the permission first.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    public void barcodeResume(){

    }

    /**
     * <p>Sets new timer handler for scanning lead badge code</p>
     */
    private void setTimerHandler() {
        // Removing the pending runnable before reposting means only one timeout is ever queued,
        // and a retry restarts the full interval.
        if (mScannerCredentialHandler == null) mScannerCredentialHandler = new Handler();
        else mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        mScannerCredentialHandler.postDelayed(mRunnableScannerCredential, mScannerCredentialTimeout);
    }

    /**
     * <p>Removes timer handler for scanning lead badge code</p>
     */
    private void removeTimerHandler() {
        if (mScannerCredentialHandler != null) mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
    }

    /**
     * <p>Shows dialog when lead badge code is not recognized sucessfully</p>
     */
    private void showLeadCodeNotRecognizedDialog () {
        // Not cancelable, so the user must pick manual entry or retry. Scanning is not paused
        // while the dialog is open, so a code read now still closes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.lead_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_code_not_recognized_manual),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Add empty string value that will add lead manually
                        closeActivity("");
                    }})
                .setNegativeButton(ResourceManager.getString(R.string.button_retry),
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Again start scanning lead code
                        setTimerHandler();
                    }})
                .setCancelable(false);
        builder.show();
    }

    /**
     * The timer starts only while the activity is in the foreground, and onPause stops both the
     * camera and the timer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mBarcodeView.resume();
        setTimerHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBarcodeView.pause();
        removeTimerHandler();
    }

    /**
     * <p>
     * Sets the result intent with given captured result and finish the activity
     * </p>
     * @param result string text will containing scanner result
     */
    public void closeActivity(String result) {
        // The launching intent itself, now holding the captured text, is returned as the result
        // data.
        Intent intent = getIntent();
        intent.putExtra(CAPTURED_TEXT, result);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }
}

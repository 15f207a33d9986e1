/*
 * Wires BarcodeReaderActivity's annotated fields to the views in its layout and releases them
 * again. bind fills each field from its view id and hooks the cancel button's click to
 * cancelLeadRegister. unbind clears the same fields.
 */
package net.lanranor.util;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

public class BarcodeReaderActivity$$ViewBinder<T extends BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails if the id is missing from the inflated layout. The quoted text names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'");
    target.mScannerDescription = finder.castView(view, R.id.lead_capture_description, "field 'mScannerDescription'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    target.mQRCodeBackground = finder.castView(view, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    target.mQRCodeScanner = finder.castView(view, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    view = finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'");
    target.mBarcodeView = finder.castView(view, R.id.barcode_view, "field 'mBarcodeView'");
    view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
    target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
    // The debouncing listener ignores repeated taps in quick succession, so a double tap cannot
    // finish the activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.cancelLeadRegister();
      }
    });
  }

  /**
   * Clearing the fields drops the activity's references to its views.
   */
  @Override public void unbind(T target) {
    target.mScannerDescription = null;
    target.mQRCodeBackground = null;
    target.mQRCodeScanner = null;
    target.mBarcodeView = null;
    target.mRegisterCancelButton = null;
  }
}

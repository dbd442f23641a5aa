/*
 * Barcode capture screen reusing the library's CaptureActivity unchanged.
 */
package com.syvitor.ui.form;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}

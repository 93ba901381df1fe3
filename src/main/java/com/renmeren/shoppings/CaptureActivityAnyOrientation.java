package com.renmeren.shoppings;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner for parking tickets. The manifest lets it follow the sensor, so the scan starts
 * in whatever orientation the phone is held; the caller then locks it there.
 */
public class CaptureActivityAnyOrientation extends CaptureActivity {
}

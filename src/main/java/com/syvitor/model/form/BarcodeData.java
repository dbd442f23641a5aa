/*
 * Barcode form field that keeps the scanned text, its format and a rendered image. Formats come
 * either as the short codes "1" to "5" or as names such as "EAN_13", and getOriginalFormat sends
 * each kind to the right mapper to get a ZXing BarcodeFormat.
 */
package com.syvitor.model.form;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

public class BarcodeData extends FieldData {

	private String barcode;
	private String format;

	/**
	 * Transient keeps the bitmap out of Java serialization and, under Gson's defaults, out of
	 * JSON, so it is null after either round trip.
	 */
	private transient Bitmap barcodeImage;

	public BarcodeData(int id, String label, int order, boolean required, boolean editable,
					   String conditionedFields, boolean initiallyVisible,
					   boolean showPreviousAnswer, String previousData) {
		// Fixes the field type to "Barcode"; note that order moves from third place here to sixth
		// in the super call.
		super(id, label, "Barcode", required, editable, order, conditionedFields, initiallyVisible, showPreviousAnswer, previousData);
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public Bitmap getBarcodeImage() {
		return barcodeImage;
	}

	public void setBarcodeImage(Bitmap barcodeImage) {
		this.barcodeImage = barcodeImage;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Passing null throws a NullPointerException, because a switch on a String dereferences it.
	 */
	public boolean isMiFormat(String format) {
		switch (format) {
			case "1": // UPC_A
			case "2": // UPC_E
			case "3": // EAN_13
			case "4": // EAN_8
			case "5": // CODE_128
				return true;
			default:
				return false;
		}
	}

	public BarcodeFormat getOriginalFormat(String format) {
		// For example, "3" and "EAN_13" both give EAN_13, while "QR_CODE" is not a short code and
		// falls to the default, giving CODE_128.
		return isMiFormat(format) ? mapFormatFromMi(format) : mapStringFormatToBarcodeFormat(format);
	}

	public String mapFormatForMi(String format) {
		switch (format) {
			case "UPC_A": // UPC_A
				return "1";
			case "UPC_E": // UPC_E
				return "2";
			case "EAN_13": // EAN_13
				return "3";
			case "EAN_8": // EAN_8
				return "4";
			default: // CODE_128
				// Any unknown or misspelt name becomes "5", so feeding the result back into
				// getOriginalFormat always yields one of the five supported formats.
				return "5";
		}
	}

	private BarcodeFormat mapFormatFromMi(String format) {
		switch (format) {
			case "1": // UPC_A
				return BarcodeFormat.UPC_A;
			case "2": // UPC_E
				return BarcodeFormat.UPC_E;
			case "3": // EAN_13
				return BarcodeFormat.EAN_13;
			case "4": // EAN_8
				return BarcodeFormat.EAN_8;
			default: // CODE_128
				return BarcodeFormat.CODE_128;
		}
	}

	public BarcodeFormat mapStringFormatToBarcodeFormat(String format) {
		switch (format) {
			case "UPC_A":
				return BarcodeFormat.UPC_A;
			case "UPC_E":
				return BarcodeFormat.UPC_E;
			case "EAN_13":
				return BarcodeFormat.EAN_13;
			case "EAN_8":
				return BarcodeFormat.EAN_8;
			default: // CODE_128
				return BarcodeFormat.CODE_128;
		}

	}
}

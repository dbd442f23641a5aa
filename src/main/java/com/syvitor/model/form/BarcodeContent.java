package com.syvitor.model.form;

/**
 * The barcode and its format as stored in the "text" of a barcode field answer (the JSON written
 * from BarcodeData).
 */
public class BarcodeContent {

	private String barcode;
	private String format;

	public String getBarcode() {
		return barcode;
	}

	public String getFormat() {
		return format;
	}
}

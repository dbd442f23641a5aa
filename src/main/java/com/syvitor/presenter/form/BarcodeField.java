/*
 * Shows a barcode form field, either as a bitmap drawn from the stored code or as typed text, and
 * writes every change back into one shared BarcodeData model. initialize inflates the layout and
 * chooses manual or image display from the stored format; the text watcher, generateBarcodeImage
 * and the clear button then all change the same barcodeData and views, so initialize must run
 * before any of them. isFilledOut, updateDocument and getJSONattributes read only the model, not
 * the views.
 */
package com.syvitor.presenter.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.model.form.BarcodeData;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;
import com.syvitor.ui.form.CaptureActivityPortrait;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BarcodeField extends Field {
	public static final String TAG = "SignatureField";

	private final Context context;
	private View layoutView;
	private TextView barcode, barcodeText;
	private ImageView barcodeImage;
	private EditText manualBarcodeText;
	private ImageView history;

	private ConstraintLayout clear;

	private BarcodeData barcodeData;

	/**
	 * The context is kept for string lookups in showPrevAnswer and the clear handler.
	 */
	public BarcodeField(Context context, FieldData fieldData) {
		super(context, fieldData);
		this.context = context;
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		// Inflated without a parent and tagged with the field id; getViews returns this single
		// root.
		layoutView = inflater.inflate(R.layout.barcode_field, null, false);
		layoutView.setTag(fieldData.getId());
		barcodeImage = layoutView.findViewById(R.id.barcodeImage);
		barcodeText = layoutView.findViewById(R.id.barcode_text);
		barcode = layoutView.findViewById(R.id.barcode);
		manualBarcodeText = layoutView.findViewById(R.id.manual_barcode_text);
		TextView fieldLabelText = layoutView.findViewById(R.id.barcode_question_text);
		clear = layoutView.findViewById(R.id.clear);
		history = layoutView.findViewById(R.id.history);

		// The cast requires the field data to be a BarcodeData; every later method reads through
		// this reference.
		barcodeData = (BarcodeData) fieldData;

		// This local shadows the barcode TextView field, which is why the view is reached through
		// this.barcode below.
		String barcode = barcodeData.getBarcode();

		fieldLabelText.setText(barcodeData.getLabel());

		// For manual formats the code goes into the edit text instead of an image; with an empty
		// code nothing here changes, so the clear button keeps its layout default.
		if (isManualInput()) {
			if (barcode != null && !barcode.isEmpty()) {
				manualBarcodeText.setText(barcode);
				barcodeText.setVisibility(View.GONE);
				setupClearButton(barcodeData);
				barcodeData.setBarcode(barcode);
				this.barcode.setVisibility(View.VISIBLE);
			}
		} else {
			this.barcode.setVisibility(View.VISIBLE);
			manualBarcodeText.setText("");
			// In scan mode a cached bitmap wins; without one, the image is rebuilt from the stored
			// code and format; with neither, there is nothing to clear.
			Bitmap barcodeImage = barcodeData.getBarcodeImage();
			if (barcodeImage != null) {
				// Posting defers the update until the view's message queue runs it, after the
				// current layout pass.
				this.barcodeImage.post(() -> this.barcodeImage.setImageBitmap(barcodeImage));
				this.barcodeImage.setVisibility(View.VISIBLE);
				setupClearButton(barcodeData);
			} else if (barcode != null && !barcode.isEmpty()) {
				generateBarcodeImage(barcode, barcodeData.getFormat());
			} else {
				clear.setVisibility(View.GONE);
			}
		}
		if (barcode != null && !barcode.isEmpty()) {
			this.barcode.post(() -> this.barcode.setText(barcode));
		}

		// The watcher is attached only here and after the setText calls above, so filling the edit
		// text during initialization does not trigger it.
		if (barcodeData.isInitiallyVisible() ||
				barcodeData.isEditable()) {

			manualBarcodeText.setClickable(true);
			manualBarcodeText.setEnabled(true);
			manualBarcodeText.setVisibility(View.VISIBLE);
			manualBarcodeText.addTextChangedListener(watcher);

			layoutView.setClickable(true);

			setupPreviousAnswer();

		} else {
			barcodeText.setVisibility(View.GONE);

			manualBarcodeText.setClickable(false);
			manualBarcodeText.setEnabled(false);
			manualBarcodeText.setVisibility(View.GONE);

			// Fields that are neither visible nor editable stay shown but are dimmed to 20%
			// opacity.
			fieldLabelText.setAlpha(0.20f);
			barcodeImage.setAlpha(0.20f);
			this.barcode.setAlpha(0.20f);

			layoutView.setClickable(false);
		}
	}

	private void setupPreviousAnswer() {
		// The history icon is hidden and gets no click handler unless previous answers are
		// enabled.
		history.setVisibility(barcodeData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
		if (barcodeData.isShowPreviousAnswer())  {
			history.setOnClickListener(v -> showPrevAnswer());
		}
	}
	private void showPrevAnswer() {
		String prevAnswer = barcodeData.getPreviousData();
		// The event's flag is false when the stored previous answer matches the localized no-data
		// message, ignoring case.
		EventBus.getDefault().post(new HistoryEvent(prevAnswer, !prevAnswer.equalsIgnoreCase(context.getString(R.string.no_data_message))));
	}

	/**
	 * Example: "CODE_128" or "5" gives true; "QR_CODE" or a null format gives false.
	 */
	private boolean isManualInput() {
		return barcodeData.getFormat() != null &&
				(barcodeData.getFormat().equals("CODE_128") ||
						barcodeData.getFormat().equals("5"));
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		// Any edit drops the cached image, stores the typed text and forces the format to
		// CODE_128, so a scanned QR code that is edited by hand becomes a CODE_128 value.
		@Override
		public void afterTextChanged(Editable s) {
			barcodeData.setBarcodeImage(null);
			barcodeImage.setImageBitmap(null);
			barcodeData.setBarcode(s.toString());
			barcodeData.setFormat(barcodeData.mapFormatForMi("CODE_128"));
			// The scanned-value label is hidden because the typed text is now the value.
			barcode.setVisibility(View.GONE);
			// Only non-empty text shows the clear button; deleting all text does not hide it
			// again.
			if (s.length() > 0) {
				setupClearButton(barcodeData);
			}
		}
	};

	public void scanBarcode(Activity activity) {
		// Configures a ZXing scan with the first camera, a beep, free orientation and the portrait
		// capture activity; ZXing returns the scan result through the activity's onActivityResult.
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.setPrompt("Scan a barcode");
		integrator.setCameraId(0);  // Use a specific camera of the device
		integrator.setBeepEnabled(true);
		integrator.setOrientationLocked(false);
		integrator.setCaptureActivity(CaptureActivityPortrait.class);
		integrator.initiateScan();
	}

	/**
	 * Encodes the code into a bitmap requested at 400x200 in the format that getOriginalFormat
	 * maps the type to, with error correction level L for formats that accept that hint.
	 */
	public void generateBarcodeImage(String productId, String type) {
		try {
			Hashtable<EncodeHintType, ErrorCorrectionLevel> hintMap =
					new Hashtable<>();
			hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(productId,
					barcodeData.getOriginalFormat(type), 400, 200, hintMap);
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Copies the matrix one pixel at a time as black or white; at 400x200 that is 80,000
			// setPixel calls on the calling thread.
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			barcodeData.setBarcodeImage(bmp);
			barcodeImage.setImageBitmap(bmp);
		} catch (Exception e) {
			Timber.tag(TAG).e(e.getMessage());
			barcodeData.setBarcodeImage(null);
			barcodeImage.setImageBitmap(null);
		}
		// The code and its format are saved whether or not encoding worked; a null or empty type
		// leaves the existing format in place.
		barcodeData.setBarcode(productId);
		if (type != null && !type.isEmpty()) {
			barcodeData.setFormat(barcodeData.mapFormatForMi(type));
		}
		barcode.setVisibility(View.VISIBLE);
		barcode.setText(productId);
		if (productId != null && !productId.isEmpty()) {
			// fieldData and barcodeData refer to the same object after initialize.
			setupClearButton((BarcodeData) fieldData);
		}
	}

	private void setupClearButton(BarcodeData barcodeData) {
		// The clear button is shown and wired only when the field is visible or editable;
		// otherwise it keeps its current visibility.
		if (barcodeData.isInitiallyVisible() ||
				barcodeData.isEditable()) {

			clear.setVisibility(View.VISIBLE);
			barcodeText.setVisibility(View.GONE);
			clear.setOnClickListener(v -> {
				barcodeImage.setImageBitmap(null);
				this.barcode.setText("");

				clear.setVisibility(View.GONE);

				barcodeData.setBarcodeImage(null);
				barcodeData.setBarcode("");
				barcodeText.setVisibility(View.VISIBLE);
				// Emptying the edit text fires the watcher, which also resets the format to
				// CODE_128.
				manualBarcodeText.setText("");
				manualBarcodeText.setHint(context.getResources().getString(R.string.or_enter_manually));
			});
		}
	}

	@Override
	public List<View> getViews() {
		List<View> result = new ArrayList<>();
		result.add(layoutView);
		return result;
	}

	@Override
	public boolean isFilledOut() {
		// A null or empty code counts as unanswered.
		if (barcodeData.getBarcode() == null || barcodeData.getBarcode().isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public String getValueForEmail() {
		return null;
	}


	@Override
	public List<FormRecord> getRecordResultList() {
		return null;
	}

	@Override
	public int updateDocument(DocumentData data, int imageIndex, String imgPrefix) {
		// An unanswered field still appears in the document, as "N/A".
		String barcode = "N/A";
		if (barcodeData.getBarcode() != null && !barcodeData.getBarcode().isEmpty()) {
			barcode = barcodeData.getBarcode();
		}
		// Inside a workflow paragraph, the label (created with style argument 2) and value are
		// appended on a new line; otherwise they form a separate paragraph. No images are used, so
		// imageIndex comes back unchanged.
		if (data.workflowParagraph != null) {
			data.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
			data.workflowParagraph.addObservable(new Text(barcode));
		} else {
			Paragraph para = new Paragraph(fieldData.getLabel() + ": ", barcode);
			data.collection.addObservable(para);
		}
		return imageIndex;
	}

	@Override
	public JSONObject getJSONattributes(int locationId) {
		// Unanswered fields give null. The whole BarcodeData, serialized by Gson, goes under
		// "text"; accumulate on a new key acts like put. Any exception is printed and also gives
		// null.
		if (isFilledOut()) {
			try {
				JSONObject fd = new JSONObject();
				fd.put("type", "text");
				fd.put("formFieldId", String.valueOf(fieldData.getId()));
				fd.accumulate("text", new Gson().toJson(this.barcodeData, BarcodeData.class));

				return fd;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected boolean isValidForJson(int locationId) {
		return true;
	}

	@Override
	protected JSONObject toJSON() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("type", "signature");
		object.put("formFieldId", fieldData.getId());
		return object;
	}
}

/*
 * Manages a photo-group form field: it shows a label, a row of thumbnail views and an optional
 * history button, and turns the field's PictureItem records into form records, email text and
 * attachments, an exported document paragraph and upload JSON. All of these read the same record
 * list in PictureGroupData, which setPictureRecords, addPictureRecord and updatePictureRecord
 * change in place. The thumbnails change only when refreshThumbnails runs again. Only records with
 * a preview available count as attached images, both for the URI and file-name lists and for the
 * image numbering in updateDocument.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.eventbus.PictureHistoryEvent;
import com.syvitor.model.form.Category;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.PictureGroupData;
import com.syvitor.model.form.PictureItem;
import com.syvitor.view.PictureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PictureField extends Field {

	private View layoutView;
	private LinearLayout thumbnailListView;

	public PictureField(Context context, PictureGroupData fieldData) {
		super(context, fieldData);
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		layoutView = inflater.inflate(R.layout.picture_field, null, false);
		layoutView.setTag(fieldData.getId());
		TextView label = (TextView) layoutView.findViewById(R.id.picture_label);
		label.setText(Html.fromHtml(fieldData.getLabel()));

		label.setClickable(true);
		label.setMovementMethod(LinkMovementMethod.getInstance());

		thumbnailListView = (LinearLayout) layoutView.findViewById(R.id.picture_thumbnail_list);
		// The thumbnail views must come from the inflated layout, because refreshThumbnails only
		// fills child views that already exist and never adds any.
		refreshThumbnails();

		//history button
		final ImageButton historyButton = (ImageButton) layoutView.findViewById(R.id.history);
		int visibility = fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE;
		historyButton.setVisibility(visibility);
		if (fieldData.isShowPreviousAnswer()){
			historyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showPrevAnswer();
				}
			});
		}
	}

	private void showPrevAnswer(){
		// The "no data" message goes out as a plain HistoryEvent; any other previous data is
		// posted raw in a PictureHistoryEvent.
		if (fieldData.getPreviousData().equalsIgnoreCase(context.getString(R.string.no_data_message))){
			EventBus.getDefault().post(new HistoryEvent(fieldData.getPreviousData(), false));
			return;
		}
		EventBus.getDefault().post(new PictureHistoryEvent(fieldData.getPreviousData()));
	}

	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<>();
		views.add(layoutView);
		return views;
	}

	public List<Uri> getImageUris() {
		List<Uri> uris = new ArrayList<Uri>();
		for (PictureItem item : ((PictureGroupData)fieldData).getPictureRecords()) {
			if (item.isPreviewAvailable()) {
				// Each URI ends in the file name with a date prefix, under the mail attachment
				// path of the local file provider.
				String filename = getFileNameForEmail(item);
				Uri imageUri = Uri.parse("content://com.syvitor.provider.local.file/mail/attachment/" + filename);
				uris.add(imageUri);
			}
		}
		return uris;
	}

	/**
	 * Uses the plain stored file name without the date prefix, so these names differ from the
	 * final segments of getImageUris.
	 */
	public List<String> getImageFileNames() {
		List<String> fileNameList = new ArrayList<String>();
		for (PictureItem item : ((PictureGroupData)fieldData).getPictureRecords()) {
			if (item.isPreviewAvailable()) {
				fileNameList.add(item.getFileName());
			}
		}
		return fileNameList;
	}

	/**
	 * Maps file name to URI using the paths stored in SyviTorApplication.picturePath. Only
	 * the first previewable record whose field id has an entry is used; isAdded stops any further
	 * lookup.
	 */
	public HashMap<String, Uri> getImageUriBlackberry() {
		List<Uri> uris = new ArrayList<Uri>();
		List<PictureItem> pictureRecords = ((PictureGroupData) fieldData).getPictureRecords();
		boolean isAdded = false;
		HashMap<String, Uri> map = new HashMap<String, Uri>();
		for (PictureItem item : pictureRecords) {
			if (item.isPreviewAvailable() && !isAdded) {
				// attach local file
				if (SyviTorApplication.picturePath == null) {
					SyviTorApplication.picturePath = new HashMap<>();
				}
				if (SyviTorApplication.picturePath.containsKey(item.getFieldId())) {
					isAdded = true;
					for (String path : SyviTorApplication.picturePath.get(item.getFieldId())) {
						// The key is the last "/"-separated segment of the path, so "a/b/c.jpg"
						// maps "c.jpg" to that whole path.
						String fileName = path.split("/")[path.split("/").length - 1];
						if (fileName != null) {
							map.put(fileName, Uri.parse(path));
						}
						uris.add(Uri.parse(path));
					}
				}
			}
		}
		return map;
	}

	public void refreshThumbnails() {
		List<PictureItem> pictureRecords = ((PictureGroupData)fieldData).getPictureRecords();
		int i;
		int n = pictureRecords.size();

		PictureView thumbnail;

		// Record i goes into child view i; records beyond the child count are not shown, since
		// getChildAt returns null for an index out of range.
		for (i=0; i<n; ++i) {
			PictureItem pictureRecord = pictureRecords.get(i);
			thumbnail = (PictureView)thumbnailListView.getChildAt(i);
			if (thumbnail != null) {
				thumbnail.setImage(pictureRecord.getImagePath(), pictureRecord.getUploadStatus());
			}
		}

		// hide the blank thumbnails if they exist
		n = thumbnailListView.getChildCount();
		for (; i<n; ++i) {
			thumbnail = (PictureView)thumbnailListView.getChildAt(i);
			if (thumbnail != null) {
				thumbnail.hideImage();
			}
		}
	}

	@Override
	public List<FormRecord> getRecordResultList() {
		List<FormRecord> formRecords = new ArrayList<>();
		List<PictureItem> pictureRecords = ((PictureGroupData)fieldData).getPictureRecords();
		// An empty field still yields one placeholder record holding a single space, so the field
		// is always represented.
		if (pictureRecords.size() == 0) { //No pictures are uploaded
			formRecords.add(new FormRecord(fieldData.getId(), " " , fieldData.isEditable()));
		}
		for (PictureItem pictureRecord : pictureRecords) {
			formRecords.add(new FormRecord(fieldData.getId(), fieldData.isEditable(),
										   pictureRecord.getDescription(), pictureRecord.getFileName(),
										   pictureRecord.getCategories()));
		}
		return formRecords;
	}

	// Override from field
	@Override
	public String getValueForEmail()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(fieldData.getLabel()).append("\n");
		List<PictureItem> pictureRecords = ((PictureGroupData)fieldData).getPictureRecords();
		PictureItem pictureRecord;
		List<Category> categoryList;

		// Each record adds a block such as "\nImage: a.jpg\nDescription: roof\nCategories:
		// Exterior, Damage\n"; "NA" replaces the name when no preview is available.
		for (int i = 0, n = pictureRecords.size(); i<n; ++i) {
			sb.append("\n");
			pictureRecord = pictureRecords.get(i);
			if (pictureRecord.isPreviewAvailable()) {
				sb.append("Image: ").append(pictureRecord.getFileName()).append("\n");
			}
			else {
				sb.append("Image: ").append("NA").append("\n");
			}
			sb.append("Description: ").append(pictureRecord.getDescription()).append("\n");
			categoryList = pictureRecord.getCategories();
			int m = categoryList.size();
			// The Categories line is left out entirely when a record has no categories.
			if (m > 0) {
				sb.append("Categories: ").append(categoryList.get(0).getName());
				for (int j = 1; j < m; ++j) {
					sb.append(", ").append(categoryList.get(j).getName());
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	// Override from field
	@Override
	public int updateDocument(DocumentData documentData, int imageCount, String filenameFormat)
	{
		Paragraph paragraph = new Paragraph();
		paragraph.addObservable(new Text(fieldData.getLabel() + ": ", 2));
		documentData.collection.addObservable(paragraph);

		List<PictureItem> pictureRecords = ((PictureGroupData)fieldData).getPictureRecords();
		PictureItem pictureRecord;
		List<Category> categoryList;
		Text textBlock;

		for (int i = 0, n = pictureRecords.size(); i<n; ++i) {
			pictureRecord = pictureRecords.get(i);
			// The first image heading gets one newline and each later heading gets two, which
			// leaves a blank line between records.
			textBlock = new Text((i==0? "\nImage: " : "\n\nImage: "), 2);
			paragraph.addObservable(textBlock);

			if (pictureRecord.isPreviewAvailable()) {
				// Only previewable records advance the shared counter; if filenameFormat were
				// "img%d.jpg" and imageCount 2, this record would be named "img3.jpg".
				++imageCount;
				String filename = String.format(filenameFormat, imageCount);
				textBlock = new Text(filename);
			}
			else {
				textBlock = new Text("N/A");
			}
			paragraph.addObservable(textBlock);

			textBlock = new Text("\nDescription: ", 2);
			paragraph.addObservable(textBlock);

			textBlock = new Text(pictureRecord.getDescription());
			paragraph.addObservable(textBlock);

			textBlock = new Text("\nCategories: ", 2);
			paragraph.addObservable(textBlock);

			categoryList = pictureRecord.getCategories();
			StringBuilder sb = new StringBuilder();
			// The separator is added before every name except the first, so an empty list gives an
			// empty string after the heading.
			for (Category category : categoryList) {
				if (sb.length() != 0) {
					sb.append(", ");
				}
				sb.append(category.getName());
			}
			textBlock = new Text(sb.toString());
			paragraph.addObservable(textBlock);
		}
		return imageCount;
	}

	@Override
	public boolean isFilledOut() {
		// The field counts as filled out as soon as it holds at least one picture record, whatever
		// that record's upload state.
		return (((PictureGroupData)fieldData).getPictureRecords().size() > 0);
	}

	public void setPictureRecords(List<PictureItem> pictureRecordList) {
		((PictureGroupData)fieldData).setPictureRecords(pictureRecordList);
	}

	public void addPictureRecord(PictureItem pictureRecord) {
		((PictureGroupData)fieldData).addPictureRecord(pictureRecord);
	}

	public void updatePictureRecord(PictureItem pictureRecord) {
		((PictureGroupData)fieldData).updatePictureRecord(pictureRecord);
	}

	// Override from Field
	@Override
	public JSONObject getJSONattributes(int flag) {
		if (isFilledOut()) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "photo");
				jsonObject.put("formFieldId", String.valueOf(fieldData.getId()));

				JSONArray jsonArray = new JSONArray();

				for (PictureItem item : ((PictureGroupData)fieldData).getPictureRecords()) {
					jsonArray.put(item.toJson());
				}

				// On a key that is not yet present, accumulate stores the array just as put would.
				jsonObject.accumulate("photoItem", jsonArray);

				return jsonObject;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// An empty field, or an exception while building the JSON, falls back to the attributes
		// built by Field.
		return super.getJSONattributes(flag);
	}

	private String getFileNameForEmail(PictureItem pictureItem) {
		// The current date, formatted year-month-day with Locale.US so the digits stay ASCII, is
		// added in front of the name with an underscore.
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + "_";
		return date + pictureItem.getFileName();
	}
}

/*
 * Wraps a drawing pad for a signature whose strokes are stored in the field data as an SVG string
 * of polylines. initialize rebuilds the pad from that string with extractPaths and getPath.
 * saveFieldData writes the pad's current strokes back with createSvg, so isFilledOut, email text,
 * JSON and document output see new strokes only after saveFieldData has run. For document output a
 * filled signature takes the next photo number. When no file of that name is in the app's files
 * directory yet, a JPEG thumbnail named after the field id is saved.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.eventbus.SignatureHistoryEvent;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.SignatureData;
import com.syvitor.ui.form.DrawingView;
import com.syvitor.ui.form.PictureHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SignatureField extends Field {
	public static final String TAG = "SignatureField";
	private View layoutView;
	private TextView title;
	private DrawingView signature;

	/**
	 * Form key handed to the pad in initialize together with the field id.
	 */
	private long formKeyId;

	public SignatureField(Context context, FieldData data, long formKeyId) {
		super(context, data);
		this.formKeyId = formKeyId;
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);
		
		this.layoutView = inflater.inflate(R.layout.signature_field, null, false);
		this.layoutView.setTag(fieldData.getId());

		this.title = (TextView) layoutView.findViewById(R.id.title);
		title.setClickable(false);

		this.signature = (DrawingView) layoutView.findViewById(R.id.signaturePad);
		this.signature.setFormId(this.formKeyId);
		this.signature.setSignatureId(fieldData.getId());
		// Drawing is allowed only when both the form and the signature field are editable.
		this.signature.setEditable(formIsEditable && ( (SignatureData) fieldData).isEditable());
		this.signature.displayAsThumbnail(true);

		title.setText(fieldData.getLabel());

		final ImageButton showHistory = (ImageButton) layoutView.findViewById(R.id.history);
		showHistory.setVisibility(fieldData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
		if (fieldData.isShowPreviousAnswer()) {
			showHistory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					showPrevAnswer();
				}
			});
		}
	
		if(fieldData != null) 
		{
			if(((SignatureData) fieldData).getFieldData() != null)
			{				
				extractPaths(signature, ( (SignatureData) fieldData).getFieldData());
			}
		}
	}
	
	public static void extractPaths(DrawingView mView, String svg)
	{
		// Element 0 holds the text before the first polyline and is skipped; each later piece has
		// its quotes and backslashes removed and is cut at the first slash, so "1,2 3,4 " />
		// becomes the coordinate list 1,2 3,4.
		String[] paths = svg.split("polyline points=");
		if(paths.length > 0)
		{
			List<List<Point>> fData = new ArrayList<List<Point>>();
			for (int i = 1; i < paths.length; i++) 
			{				
				String pathMain = paths[i].replaceAll("\"", "");
				pathMain = pathMain.replaceAll("\\\\", "");
				pathMain = pathMain.split("/")[0];
				List<Point> pathPoint = getPath(pathMain);
				fData.add(pathPoint);
			}
			mView.setPaths(fData);
		}
	}
	
	private void showPrevAnswer() {

		// A previous answer equal to the no-data message is posted as a plain history event; any
		// other is posted as a signature history event.
		if (fieldData.getPreviousData().equalsIgnoreCase(
				context.getString(R.string.no_data_message))) {
			EventBus.getDefault().post(new HistoryEvent(fieldData.getPreviousData(),
					false));
		} else {
			EventBus.getDefault().post(
					new SignatureHistoryEvent(((SignatureData) fieldData).getPreviousData()));
		}
	}

	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<View>();
		views.add(layoutView);
		return views;
	}

	@Override
	public String getValueForEmail() {
		StringBuilder builder = new StringBuilder();
		builder.append(fieldData.getLabel());
		builder.append("\n");

		builder.append("\n");
		if (isFilledOut()) {
			builder.append("Image: ");
			builder.append(getFileName());
			builder.append("\n");
		} else {
			builder.append("Image: NA\n");
		}

		return builder.toString();
	}

	@Override
	public boolean isFilledOut() {
		return (!TextUtils.isEmpty(((SignatureData) fieldData).getFieldData()));	// check to see if there is any data in it...
	}

	@Override
	public int updateDocument(DocumentData data, int photoIndex, String photoFilenameFormat) {
		// generate paragraph
		Paragraph tmpParagraph = new Paragraph();
		tmpParagraph.addObservable(new Text(fieldData.getLabel() + ": ", 2));
		data.collection.addObservable(tmpParagraph);

		tmpParagraph.addObservable(new Text("\nImage: ", 2));

		// add image name
		if (isFilledOut()) {
			// The index is raised before use, so with photoIndex 0 this signature is named
			// String.format(photoFilenameFormat, 1) and 1 is returned for the next field.
			photoIndex++;
			tmpParagraph.addObservable(new Text(String.format(photoFilenameFormat, photoIndex)));
		} else {
			tmpParagraph.addObservable(new Text("N/A"));
		}

		 if (isFilledOut())
		{
			// A thumbnail named after the field id is written only if no file of that name,
			// compared case-insensitively, exists yet and the pad has a bitmap.
			String[] list = SyviTorApplication.getInstance().getFilesDir().list();

			boolean isExist = false;
			for (String s : list) {
				if (s.equalsIgnoreCase(fieldData.getId()	+ ".jpg")) {
					isExist = true;
				}
			}

			if (!isExist && this.signature.getBitmap() != null) {
				PictureHelper
						.saveThumbnail(SyviTorApplication.getInstance(), this.signature.getBitmap(),
								fieldData.getId() + ".jpg", 90);
			}

		}

		return photoIndex;
	}

	public void refresh() {
		title.setText(fieldData.getLabel());
		// The redraw is posted 5 ms later on the pad's message queue rather than done at once.
		signature.postDelayed(new Runnable() {
			@Override
			public void run() {
				signature.invalidate();
			}
		}, 5);
	}

	public void setPaths(List<List<Point>> mPaths) 
	{
		signature.setPaths(mPaths);
	}

	@Override
	public List<FormRecord> getRecordResultList() {
		return null;
	}

	@Override
	protected boolean isValidForJson(int isForWorkflow) {
		return true;
	}
	
	private static List<Point> getPath(String path)
	{
		List<Point> pathPoint = new ArrayList<Point>();
		// Pairs are separated by whitespace, and split drops trailing empty pieces; each
		// coordinate is parsed as a float and truncated to int.
		String[] points = path.split("\\s");
		for (String str : points) 
		{
			pathPoint.add(new Point((int) Float.parseFloat(str.split(",")[0]), (int) Float.parseFloat(str.split(",")[1])));
		}
		return pathPoint;
	}
	
	public void saveFieldData()
	{
		List<List<Point>> mPathses = this.signature.getPaths();
		String data = createSvg(mPathses);
		((SignatureData) fieldData).setFieldData(data);
	}
	
	private String createSvg(List<List<Point>> mPathses) 
	{
		// No strokes give an empty string, which isFilledOut reports as not filled.
		if(mPathses.isEmpty())
			return "";
		String xml = "<?xml version=\"1.0\" standalone=\"no\"?>";
		String head = xml + "<svg width=" + "\"" + 500 + "px" 
										+ "\" height=" + "\"" + 150 + "px" 
										+ "\" xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\">" + "<g fill=\"none\" stroke=\"black\" stroke-width=\"2\">";
		
		List<List<Point>> paths = mPathses;
		Iterator<List<Point>> itList = paths.iterator();
		while(itList.hasNext())
		{
			// Each stroke becomes a polyline whose points are "x,y " pairs with a trailing space,
			// e.g. points (1,2) and (3,4) give points="1,2 3,4 ", the form extractPaths parses
			// back.
			String pathValue = "<polyline points=" + "\"";
			List<Point> path = itList.next();
			Iterator<Point> it = path.iterator();
			while(it.hasNext())
			{
				Point p = it.next();
				pathValue += p.x + "," + p.y + " ";
			}
			pathValue += "\" />";
			pathValue.replace("NaN", "");
			
			head += pathValue;
		}
		head += "</g></svg>";
		return head;
	}
	
	@Override
	protected JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", "signature");
		json.put("formFieldId", fieldData.getId());
		SignatureData sData = ((SignatureData) fieldData);
		// The stored SVG string is sent unchanged.
		json.put("signature", sData.getFieldData());	

		return json;
	}

	public String getFileName() {
		if (!isFilledOut())
			return null;
		// The pad's signature id is the field id set in initialize, so this name matches the
		// thumbnail written by updateDocument.
		return signature.getSignatureId() + ".jpg";
	}
	
}

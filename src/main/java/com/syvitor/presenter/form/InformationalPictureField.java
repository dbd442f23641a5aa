/*
 * Shows a read-only form field made of an HTML label and a picture loaded from a link, and opens
 * that picture full screen when it is tapped. initialize inflates the layout, keeps the title and
 * picture views, registers this object as the picture's click listener and then calls refresh,
 * which needs those views to be set already. refresh loads the picture through Glide and, once it
 * arrives, saves a thumbnail under getInformationalPhotoName. The email text and the document
 * paragraph name the picture by that same file name.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syvitor.R;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.InformationalPictureData;
import com.syvitor.ui.form.FullScreenImageActivity;
import com.syvitor.ui.form.PictureHelper;

import java.util.ArrayList;
import java.util.List;

public class InformationalPictureField extends Field implements View.OnClickListener{

	public static final String TAG = InformationalPictureField.class.getSimpleName();

	// views
	private View layoutView;
	private TextView title;
	private ImageView picture;


	public InformationalPictureField(Context context, FieldData fieldData) {
		super(context, fieldData);
	}

	@Override
	public void initialize(boolean formIsEditable) {
		super.initialize(formIsEditable);

		// The layout is inflated without a parent, so it is attached only when a caller adds the
		// view returned by getViews.
		layoutView = inflater.inflate(R.layout.info_photo_field, null, false);

		layoutView.setTag(fieldData.getId());
		title = (TextView) layoutView.findViewById(R.id.title);
		picture = (ImageView) layoutView.findViewById(R.id.info_image);
		picture.setOnClickListener(this);

		// refresh must come after the view lookups above, since it uses layoutView and title.
		refresh();
	}


	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<>();
		views.add(layoutView);
		return views;
	}

	// override from field
	@Override
	public String getValueForEmail() {
		// For a label "Site map" and picture name "map.png" this gives "Site map\n\nImage:
		// map.png\n".
		return fieldData.getLabel() + "\n\n" + "Image: " + getFileName() + "\n";
	}

	@Override
	public int updateDocument(DocumentData documentData, int imageCount, String filenameFormat) {
		Paragraph paragraph = new Paragraph();
		paragraph.addObservable(new Text(fieldData.getLabel() + ": ", 2));

		documentData.collection.addObservable(paragraph);

		paragraph.addObservable(new Text("\nImage: ", 2));
		// The picture is named here by its stored file name, so filenameFormat is not used for
		// this field.
		Text textBlock = new Text(getFileName());
		paragraph.addObservable(textBlock);

		// The picture counts as one image in the running total: for imageCount 3 the method
		// returns 4.
		++imageCount;
		return imageCount;
	}

	public void refresh() {
		layoutView.requestLayout();

			Glide.with(context)
					.load(((InformationalPictureData)fieldData).getInformationalPhotoLink())
					.listener(new RequestListener() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
							// Returning false leaves Glide's own failure handling in place.
							return false;
						}

						@Override
						public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
							// A still picture arrives as a BitmapDrawable, an animated one as a GifDrawable whose
							// first frame is the thumbnail; other drawables are shown without one.
							Bitmap bitmap;
							if (resource instanceof GifDrawable) {
								bitmap = ((GifDrawable) resource).getFirstFrame();
							} else if (resource instanceof BitmapDrawable) {
								bitmap = ((BitmapDrawable) resource).getBitmap();
							} else {
								return false;
							}
							// The thumbnail is stored under the same name that getFileName gives
							// to email text and documents.
							PictureHelper.saveThumbnail(context, bitmap, getFileName(), 90);
							// Returning false lets Glide still put the drawable into the target
							// ImageView after the thumbnail is saved.
							return false;
						}
					})
					.apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerInside())
					.into((ImageView)layoutView.findViewById(R.id.info_image));
		// The label is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
		title.setText(Html.fromHtml(fieldData.getLabel()));

		title.setClickable(true);
		title.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public String getFileName(){
		InformationalPictureData informationalPictureData = (InformationalPictureData)fieldData;
		return informationalPictureData.getInformationalPhotoName();
	}


	// no record. Can't filter
	@Override
	public List<FormRecord> getRecordResultList() {
		// Callers of getRecordResultList must expect null from this field, not an empty list.
		return null;
	}

	@Override
	public boolean isFilledOut() {
		// Reported as filled out whatever its state, because the field takes no input.
		return true;
	}

	@Override
	public void onClick(View view) {
		// The full-screen screen is given the picture link, not the locally saved thumbnail.
		Intent intent = FullScreenImageActivity.getIntent(context, ((InformationalPictureData)fieldData).getInformationalPhotoLink());
		context.startActivity(intent);
	}
}

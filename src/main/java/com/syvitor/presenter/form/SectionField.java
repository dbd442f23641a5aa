/*
 * Starts a new chapter, titled with the section label, in the document output.
 */
package com.syvitor.presenter.form;

import android.content.Context;

import com.syvitor.documentformat.Chapter;
import com.syvitor.model.form.SectionData;

public class SectionField extends LabelField {
	public SectionField(Context context, SectionData data) {
		super(context, data);		
	}

	@Override
	public int updateDocument(DocumentData data, int photoIndex, String photoFilenameFormat) {
		Chapter chapter = new Chapter(fieldData.getLabel());
		data.collection.addObservable(chapter);
		// Later fields write into this chapter until another section replaces it.
		data.collection = chapter;
		
		return photoIndex;
	}
}

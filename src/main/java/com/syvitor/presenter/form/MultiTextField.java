/*
 * Provides a multi-line text field by reusing TextField unchanged, taking MultiTextData as its
 * data.
 */
package com.syvitor.presenter.form;

import android.content.Context;

import com.syvitor.model.form.MultiTextData;

public class MultiTextField extends TextField {

	public MultiTextField(Context context, MultiTextData fieldData) {
		super(context, fieldData);
	}

}

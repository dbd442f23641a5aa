/*
 * Shows information text with the label field's behaviour, taking InformationData as its data.
 */
package com.syvitor.presenter.form;

import android.content.Context;

import com.syvitor.model.form.InformationData;

public class InformationTextField extends LabelField {

    public InformationTextField(Context context, InformationData fieldData) {
        super(context, fieldData);
    }

}

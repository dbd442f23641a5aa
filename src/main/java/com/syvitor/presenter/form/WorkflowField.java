package com.syvitor.presenter.form;

import android.content.Context;

import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.WorkflowData;

import java.util.ArrayList;
import java.util.List;

/**
 * A label field for a workflow. It displays the Workflow label and starts a paragraph
 * in the document to which following fields are added.
 */


public class WorkflowField extends LabelField {
    public WorkflowField(Context context, WorkflowData fieldData) {
        super(context, fieldData);
    }

    @Override
    public List<FormRecord> getRecordResultList() {
        List<FormRecord> recordResultList = new ArrayList<FormRecord>();
        // A workflow label takes no input, so it always records "1".
        String value = "1";
        recordResultList.add(new FormRecord(fieldData.getId(), value, true));
        return recordResultList;
    }

    @Override
    public int updateDocument(DocumentData documentData, int imageIndex, String imageNameFormat) {
        Paragraph paragraph = new Paragraph();

        // Start the paragraph with the Workflow label.
        paragraph.addObservable(new Text(fieldData.getLabel() + ": ", 2));
        // Later fields append to this same paragraph object until another WorkflowField replaces
        // workflowParagraph.
        documentData.collection.addObservable(paragraph);

        // Save the reference to the paragraph, so that the following fields can be added to it.
        documentData.workflowParagraph = paragraph;
        return imageIndex;
    }


}

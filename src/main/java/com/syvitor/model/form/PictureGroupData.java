/*
 * A picture field that holds a list of picture items, with a cap of maxPictures. setPictureRecords
 * and addPictureRecord sort the list. updatePictureRecord and removePictureRecord find an item by
 * recordId. The JSON constructor builds its list by parsing stored data through
 * PictureItem.parseJson.
 */
package com.syvitor.model.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureGroupData extends FieldData {

    private static final long serialVersionUID = 1L;
    private int maxPictures;
    private List<PictureItem> pictureRecords;

    public PictureGroupData(int id, String label, boolean required, boolean editable, int maxPictures, int sortOrder,
                            boolean isEnabled, boolean showPrevAns, String prevData) {
        super(id, label, "PictureField", required, editable, sortOrder, null,
                isEnabled, showPrevAns, prevData);
        this.maxPictures = maxPictures;
        this.pictureRecords = new ArrayList<PictureItem>();
    }

    /**
     * Stores the given list as it is; unlike setPictureRecords, it does not sort it.
     */
    public PictureGroupData(int id, String label, boolean required, boolean editable, int maxPictures, ArrayList<PictureItem> pictureRecords, int sortOrder,
                            boolean isEnabled, boolean showPrevAns, String prevData) {
        super(id, label, "PictureField", required, editable, sortOrder, null,
                isEnabled, showPrevAns, prevData);
        this.maxPictures = maxPictures;
        this.pictureRecords = pictureRecords;
    }

    /**
     * With a null jsonValue, the empty list from the chained constructor remains. Otherwise it is
     * replaced by the parsed list, which is not sorted here.
     */
    public PictureGroupData(int id, String label, boolean required, boolean editable, int maxPictures, int sortOrder,
                            String jsonValue, boolean isEnabled, boolean showPrevAns, String prevData) {
        this(id,label,required,editable,maxPictures,sortOrder,isEnabled, showPrevAns, prevData);

        if (jsonValue != null) {
            this.pictureRecords = PictureItem.parseJson(id, jsonValue);
        }
    }

    public int getMaxPictures() {
        return maxPictures;
    }

    public List<PictureItem> getPictureRecords() {
        return pictureRecords;
    }

    /**
     * True once the count reaches the cap; with maxPictures 0 it is true even for an empty list.
     */
    public boolean hasMaxItems() {
        return pictureRecords.size() >= maxPictures;
    }

    /**
     * Sorts the caller's list in place, because the same reference is kept, so the caller sees the
     * new order; a null list throws.
     */
    public void setPictureRecords(List<PictureItem> pictureRecords) {
        this.pictureRecords = pictureRecords;
        Collections.sort(pictureRecords);
    }

    public void addPictureRecord(PictureItem pictureRecord) {
        this.pictureRecords.add(pictureRecord);
        Collections.sort(pictureRecords);
    }

    public void updatePictureRecord(PictureItem pictureRecord) {

        // The loop does not stop at the first hit, so if two items share a recordId the last one
        // is the one replaced.
        int index = -1;
        for (int i = 0; i < pictureRecords.size(); i++) {
            if (pictureRecords.get(i).getRecordId() == pictureRecord.getRecordId()) {
                index = i;
            }
        }
        // Swaps the item in at the same index without sorting again, so the list order stays as it
        // was. If no recordId matches, nothing changes.
        if (index >=0)  {
            pictureRecords.remove(index);
            pictureRecords.add(index, pictureRecord);
        }
    }

    public void removePictureRecord(PictureItem pictureRecord) {
        // As in updatePictureRecord, only the last item with a matching recordId is removed. If
        // none matches, the list is left unchanged.
        int index = -1;
        for (int i = 0; i < pictureRecords.size(); i++) {
            if (pictureRecords.get(i).getRecordId() == pictureRecord.getRecordId()) {
                index = i;
            }
        }
        if (index >=0)  {
            pictureRecords.remove(index);
        }
    }

}

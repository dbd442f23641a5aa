/*
 * Lets data binding find the binding class for each of thirteen layouts, given either a layout
 * resource id or a layout tag string. A static SparseIntArray turns a resource id into a private
 * code from 1 to 13. getDataBinder then checks the root view's tag against the expected
 * "layout/<name>_0" string before it builds the matching binding object. getLayoutId goes the
 * other way, from a tag string to a resource id, and convertBrIdToString turns BR property ids
 * back into their names. collectDependencies returns the library's base adapters mapper as the
 * single dependency.
 */
package com.syvitor;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syvitor.databinding.ActivityCustomerCallbackDetailsBindingImpl;
import com.syvitor.databinding.ActivityCustomerCallbackFilterBindingImpl;
import com.syvitor.databinding.ActivitySalesGoalsBindingImpl;
import com.syvitor.databinding.ActivityVisitTimeSummaryBindingImpl;
import com.syvitor.databinding.DateSelectionItemBindingImpl;
import com.syvitor.databinding.DialogBottomWorkingHoursBindingImpl;
import com.syvitor.databinding.ErrorMessageItemBindingImpl;
import com.syvitor.databinding.InputTextItemBindingImpl;
import com.syvitor.databinding.OutOfOfficeDetailsActivityBindingImpl;
import com.syvitor.databinding.SpinnerItemBindingImpl;
import com.syvitor.databinding.TopToolbarBindingImpl;
import com.syvitor.databinding.ViewCardTimeinTimeoutCardBindingImpl;
import com.syvitor.databinding.WorkingHourItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Private codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
   * "not one of these layouts" in the checks below.
   */
  private static final int LAYOUT_ACTIVITYCUSTOMERCALLBACKDETAILS = 1;

  private static final int LAYOUT_ACTIVITYCUSTOMERCALLBACKFILTER = 2;

  private static final int LAYOUT_ACTIVITYSALESGOALS = 3;

  private static final int LAYOUT_ACTIVITYVISITTIMESUMMARY = 4;

  private static final int LAYOUT_DATESELECTIONITEM = 5;

  private static final int LAYOUT_DIALOGBOTTOMWORKINGHOURS = 6;

  private static final int LAYOUT_ERRORMESSAGEITEM = 7;

  private static final int LAYOUT_INPUTTEXTITEM = 8;

  private static final int LAYOUT_OUTOFOFFICEDETAILSACTIVITY = 9;

  private static final int LAYOUT_SPINNERITEM = 10;

  private static final int LAYOUT_TOPTOOLBAR = 11;

  private static final int LAYOUT_VIEWCARDTIMEINTIMEOUTCARD = 12;

  private static final int LAYOUT_WORKINGHOURITEM = 13;

  /**
   * Keyed by R.layout resource id, with a capacity of 13 to match the thirteen puts. It is filled
   * once when the class is initialized and only read after that.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Order of registration does not matter, because each entry takes its code from a constant and
    // not from its position.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.activity_customer_callback_details, LAYOUT_ACTIVITYCUSTOMERCALLBACKDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.activity_customer_callback_filter, LAYOUT_ACTIVITYCUSTOMERCALLBACKFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.activity_sales_goals, LAYOUT_ACTIVITYSALESGOALS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.activity_visit_time_summary, LAYOUT_ACTIVITYVISITTIMESUMMARY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.date_selection_item, LAYOUT_DATESELECTIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.dialog_bottom_working_hours, LAYOUT_DIALOGBOTTOMWORKINGHOURS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.error_message_item, LAYOUT_ERRORMESSAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.input_text_item, LAYOUT_INPUTTEXTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.out_of_office_details_activity, LAYOUT_OUTOFOFFICEDETAILSACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.spinner_item, LAYOUT_SPINNERITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.top_toolbar, LAYOUT_TOPTOOLBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.view_card_timein_timeout_card, LAYOUT_VIEWCARDTIMEINTIMEOUTCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.syvitor.R.layout.working_hour_item, LAYOUT_WORKINGHOURITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0 here, which skips the whole block and reaches return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag is the only way to confirm that the view really was inflated from
      // layoutId, so a missing tag fails fast instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag of its own layout. For example, R.layout.spinner_item
      // maps to 10, and a root tagged "layout/spinner_item_0" gets a SpinnerItemBindingImpl. Any
      // other tag throws IllegalArgumentException with the received tag in the message.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCUSTOMERCALLBACKDETAILS: {
          if ("layout/activity_customer_callback_details_0".equals(tag)) {
            return new ActivityCustomerCallbackDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_customer_callback_details is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYCUSTOMERCALLBACKFILTER: {
          if ("layout/activity_customer_callback_filter_0".equals(tag)) {
            return new ActivityCustomerCallbackFilterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_customer_callback_filter is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSALESGOALS: {
          if ("layout/activity_sales_goals_0".equals(tag)) {
            return new ActivitySalesGoalsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sales_goals is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVISITTIMESUMMARY: {
          if ("layout/activity_visit_time_summary_0".equals(tag)) {
            return new ActivityVisitTimeSummaryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_visit_time_summary is invalid. Received: " + tag);
        }
        case  LAYOUT_DATESELECTIONITEM: {
          if ("layout/date_selection_item_0".equals(tag)) {
            return new DateSelectionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for date_selection_item is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGBOTTOMWORKINGHOURS: {
          if ("layout/dialog_bottom_working_hours_0".equals(tag)) {
            return new DialogBottomWorkingHoursBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_bottom_working_hours is invalid. Received: " + tag);
        }
        case  LAYOUT_ERRORMESSAGEITEM: {
          if ("layout/error_message_item_0".equals(tag)) {
            return new ErrorMessageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for error_message_item is invalid. Received: " + tag);
        }
        case  LAYOUT_INPUTTEXTITEM: {
          if ("layout/input_text_item_0".equals(tag)) {
            return new InputTextItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for input_text_item is invalid. Received: " + tag);
        }
        case  LAYOUT_OUTOFOFFICEDETAILSACTIVITY: {
          if ("layout/out_of_office_details_activity_0".equals(tag)) {
            return new OutOfOfficeDetailsActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for out_of_office_details_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SPINNERITEM: {
          if ("layout/spinner_item_0".equals(tag)) {
            return new SpinnerItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TOPTOOLBAR: {
          if ("layout/top_toolbar_0".equals(tag)) {
            return new TopToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for top_toolbar is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWCARDTIMEINTIMEOUTCARD: {
          if ("layout/view_card_timein_timeout_card_0".equals(tag)) {
            return new ViewCardTimeinTimeoutCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_card_timein_timeout_card is invalid. Received: " + tag);
        }
        case  LAYOUT_WORKINGHOURITEM: {
          if ("layout/working_hour_item_0".equals(tag)) {
            return new WorkingHourItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for working_hour_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids missing from the lookup, because every code from 1 to 13 has a
    // case, and each case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input is checked first, because views[0] is read below.
    if(views == null || views.length == 0) {
        return null;
    }
    // A known layout still needs a tag on the first view, but no case builds a binding from a view
    // array, so every path returns null once that check passes.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Looks the tag up in InnerLayoutIdLookup and unboxes the result. For example,
    // "layout/top_toolbar_0" gives R.layout.top_toolbar, and an unrecognised tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 to 10 give null, because SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Reverse of the BR constants: each id maps to the name of its field, and the capacity of 11
   * covers ids 0 to 10. This table and BR must change together or the names will no longer match
   * the ids.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(11);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "errorTextButton");
      sKeys.put(2, "errorTextLabel");
      sKeys.put(3, "isEditable");
      sKeys.put(4, "showDeleteButton");
      sKeys.put(5, "showDeleteButtonFirstTimeset");
      sKeys.put(6, "showDeleteButtonSecondTimeset");
      sKeys.put(7, "showDeleteButtonThirdTimeset");
      sKeys.put(8, "title");
      sKeys.put(9, "toolBarTitle");
      sKeys.put(10, "workingHoursTitle");
    }
  }

  /**
   * Maps tag strings to R.layout ids. Its keys must match the tag strings compared in
   * getDataBinder exactly, or getLayoutId and getDataBinder will disagree. Because it is a nested
   * static class, its table is built the first time getLayoutId reads it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_customer_callback_details_0", com.syvitor.R.layout.activity_customer_callback_details);
      sKeys.put("layout/activity_customer_callback_filter_0", com.syvitor.R.layout.activity_customer_callback_filter);
      sKeys.put("layout/activity_sales_goals_0", com.syvitor.R.layout.activity_sales_goals);
      sKeys.put("layout/activity_visit_time_summary_0", com.syvitor.R.layout.activity_visit_time_summary);
      sKeys.put("layout/date_selection_item_0", com.syvitor.R.layout.date_selection_item);
      sKeys.put("layout/dialog_bottom_working_hours_0", com.syvitor.R.layout.dialog_bottom_working_hours);
      sKeys.put("layout/error_message_item_0", com.syvitor.R.layout.error_message_item);
      sKeys.put("layout/input_text_item_0", com.syvitor.R.layout.input_text_item);
      sKeys.put("layout/out_of_office_details_activity_0", com.syvitor.R.layout.out_of_office_details_activity);
      sKeys.put("layout/spinner_item_0", com.syvitor.R.layout.spinner_item);
      sKeys.put("layout/top_toolbar_0", com.syvitor.R.layout.top_toolbar);
      sKeys.put("layout/view_card_timein_timeout_card_0", com.syvitor.R.layout.view_card_timein_timeout_card);
      sKeys.put("layout/working_hour_item_0", com.syvitor.R.layout.working_hour_item);
    }
  }
}

/*
 * Binds the sales goals screen: a TopToolbarBinding for the included toolbar layout, a
 * RecyclerView for the goals list, a store name TextView and one bindable String title. Callers
 * get an instance through inflate or bind on R.layout.activity_sales_goals. They set the title
 * with setToolBarTitle, which a concrete subclass implements, and read it back with
 * getToolBarTitle.
 */
package com.syvitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitor.R;

public abstract class ActivitySalesGoalsBinding extends ViewDataBinding {
  /**
   * A nested binding for an included layout, so the toolbar's own views are reached through this
   * field rather than directly.
   */
  @NonNull
  public final TopToolbarBinding includedToolbar;

  @NonNull
  public final RecyclerView salesGoalsList;

  @NonNull
  public final TextView storeName;

  /**
   * Stays null until assigned, and getToolBarTitle returns it as is.
   */
  @Bindable
  protected String mToolBarTitle;

  protected ActivitySalesGoalsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TopToolbarBinding includedToolbar, RecyclerView salesGoalsList, TextView storeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.includedToolbar = includedToolbar;
    this.salesGoalsList = salesGoalsList;
    this.storeName = storeName;
  }

  /**
   * Abstract; the concrete subclass returned by inflate or bind provides the body.
   */
  public abstract void setToolBarTitle(@Nullable String toolBarTitle);

  @Nullable
  public String getToolBarTitle() {
    return mToolBarTitle;
  }

  @NonNull
  public static ActivitySalesGoalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySalesGoalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Loads activity_sales_goals through inflateInternal and returns the binding tied to its root.
    return ViewDataBinding.<ActivitySalesGoalsBinding>inflateInternal(inflater, R.layout.activity_sales_goals, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySalesGoalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySalesGoalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySalesGoalsBinding>inflateInternal(inflater, R.layout.activity_sales_goals, null, false, component);
  }

  public static ActivitySalesGoalsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySalesGoalsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the generic binding found for this layout id to this type.
    return (ActivitySalesGoalsBinding)bind(component, view, R.layout.activity_sales_goals);
  }
}

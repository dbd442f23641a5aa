/*
 * Lists the ad-hoc forms submitted in a date range, set by two date buttons that default to the
 * last 30 days. searchItems checks the range, clears earlier results and asks VisitPresenter for
 * the first 100 rows. setVisitList appends each page and keeps requesting more until the total row
 * count is reached, then shows the rows with date headers or shows a no-forms message. Tapping a
 * row opens FormDetailsActivity with that row's stored values, and onError logs the user out on a
 * 401.
 */
package com.syvitor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.syvitor.R;
import com.syvitor.calendar.CalendarHelper;
import com.syvitor.common.DateHeaderAdapter;
import com.syvitor.common.SyviTorApplication;
import com.syvitor.common.SimpleMap;
import com.syvitor.model.visit.VisitData;
import com.syvitor.model.visit.VisitResponse;
import com.syvitor.ui.form.FormDetailsActivity;
import com.syvitor.visit.Visit;
import com.syvitor.visit.VisitPresenter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryAdHocFragment extends HistorySearchFragment implements Visit.View, AdapterView.OnItemClickListener {

	private List<VisitData> mVisitList;
	private VisitPresenter mVisitPresenter;
	private ListView listView;
	private ProgressBar loadingProgress;
	private Timestamp fromTimestamp;
	private Timestamp toTimestamp;
	private AppCompatTextView errorTextView;
	private long orgId;
	private int visitlistsize;
	private String startDate;
	private String endDate;

	public HistoryAdHocFragment() {
		// The instance is kept across configuration changes, so the chosen dates and any loaded
		// list survive a rotation.
		setRetainInstance(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Calendar cal1 = Calendar.getInstance();
		Timestamp now = new Timestamp(cal1.getTimeInMillis());
		// The range ends today and starts 30 days earlier. Both ends are passed through
		// CalendarHelper.stripTime.
		toTimestamp = CalendarHelper.stripTime(now);

		cal1.add(Calendar.DATE, -30);
		Timestamp thirtyDaysBack = new Timestamp(cal1.getTimeInMillis());
		fromTimestamp = CalendarHelper.stripTime(thirtyDaysBack);

		mVisitPresenter = new VisitPresenter(this);
		mVisitList = new ArrayList<>();

		// The organisation id is read from the session once and cast to int for every request.
		orgId = SyviTorApplication.getInstance().getSession().orgId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_visit_history, container, false);
		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		View mHeaderView  = getLayoutInflater().inflate(R.layout.visit_history_filter, null);
		// The filter header is added as a non-selectable list header, so taps on it never reach
		// onItemClick.
		listView.addHeaderView(mHeaderView, null, false);
		// Starts with an empty adapter, so only the filter header shows until a search finishes.
		listView.setAdapter(new DateHeaderAdapter(getActivity(),new ArrayList<>()));

		/* Hide storename search for ad-hoc form search */
		listView.findViewById(R.id.store_settings_layout).setVisibility(View.GONE);
		// The date buttons live inside the header view, which is why they are looked up through
		// the list.
		AppCompatButton getFromDate = (AppCompatButton) listView.findViewById(R.id.from_date_button);
		getFromDate.setText(dateFormat.format(fromTimestamp));
		getFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker((AppCompatButton) view, fromTimestamp);
			}
		});

		AppCompatButton getToDate = (AppCompatButton) rootView.findViewById(R.id.to_date_button);
		getToDate.setText(dateFormat.format(toTimestamp));
		getToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePicker((AppCompatButton) view, toTimestamp);
			}
		});

		loadingProgress = (ProgressBar) rootView.findViewById(R.id.load_progress);
		errorTextView = (AppCompatTextView) rootView.findViewById(R.id.error_textview);

		return rootView;
	}

	@Override
	public void onDestroy() {
		mVisitPresenter = null;
		mVisitList = null;

		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SimpleMap item = (SimpleMap) parent.getItemAtPosition(position);

		// Rows with a non-empty "header" value are date separators and cannot be opened.
		if (! TextUtils.isEmpty(item.get("header"))) {
			return;
		}

		// readVisitList stores the id as a string, so it is parsed back into a number here.
		Integer visitFormId = Integer.parseInt(item.get("id"));
		String titleForm = item.get("title");

		Intent intent = new Intent(getActivity(), FormDetailsActivity.class);
		// groupId, mode, visitType and form_status are the same fixed values for every ad-hoc row.
		// Only the row-specific strings change between rows.
		intent.putExtra("groupId", 0);
		intent.putExtra("visitFormId", visitFormId);
		intent.putExtra("mode", 2);
		intent.putExtra("visitType", 2);
		intent.putExtra("creator", item.get("creator"));
		intent.putExtra("visitDate", item.get("visitDate"));
		intent.putExtra("visitTimeIn", item.get("timeIn"));
		intent.putExtra("visitTimeOut", item.get("timeOut"));
		intent.putExtra("isEditable", Boolean.parseBoolean(item.get("isEditable")));
		intent.putExtra("titleForm", titleForm);
		intent.putExtra("form_status", 1);
		intent.putExtra("isFromHistory", true);
		startActivity(intent);
	}

	@Override
	public void searchItems() {

		// The same day for both ends is allowed. Only a start date after the end date is rejected.
		if (fromTimestamp.after(toTimestamp)) {
			toastError(app.getString(R.string.value_alert_enddatetostartdate_error));
		} else {
			showViewAnimated(false, errorTextView);
			showViewAnimated(true, loadingProgress);

			// Results and the page offset are reset before requesting page 1, so rows from an
			// earlier search are not mixed in.
			mVisitList.clear();
			visitlistsize = 0;
			// The yyyy-MM-dd strings are kept in fields so that follow-up page requests use the
			// same range.
			startDate = DateFormat.format("yyyy-MM-dd", fromTimestamp).toString();
			endDate = DateFormat.format("yyyy-MM-dd", toTimestamp).toString();
			mVisitPresenter.getAdHocVisits((int) orgId, 1, 100, startDate, endDate);
		}
	}

	private void toastError(String message) {
		app.getString(R.string.value_alert_title_oops);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		super.onDateSet(view, year, monthOfYear, dayOfMonth);
	}

	@Override
	public void setVisitList(VisitResponse visits) {
		if(visits != null)
		{
			int totalCount=visits.getTotalRowCount();
			// visitlistsize always equals the list size at this point, so each page is appended at
			// the end.
			mVisitList.addAll(visitlistsize,visits.getList());
			visitlistsize=mVisitList.size();
			// Paging trace: with 250 rows in total, the first page brings the list to 100 and
			// requests from row 101, the next brings it to 200 and requests from row 201, and the
			// last brings it to 250, which ends the loop.
			if(totalCount>visitlistsize)
			{
				mVisitPresenter.getAdHocVisits((int) orgId, visitlistsize + 1, 100, startDate, endDate);
			}
			else
			{
				showViewAnimated(false, loadingProgress);

				// An empty result shows the message and an adapter built from an empty list passed
				// through addHeaders.
				if (mVisitList.size() == 0) {
					String errorMessage = app.getString(R.string.value_alert_title_oops) + "\n" + getResources().getString(R.string.toast_noadhoc_forms);
					errorTextView.setText(errorMessage);
					showViewAnimated(true, errorTextView);
					DateHeaderAdapter dateHeaderAdapter = new DateHeaderAdapter(getActivity(), DateHeaderAdapter.addHeaders(new ArrayList<SimpleMap>()));
					listView.setAdapter(dateHeaderAdapter);
				} else {
					readVisitList(mVisitList);
				}
			}
		}
	}

	/**
	 * Turns each visit into a SimpleMap of strings. Times are converted with the visitor's time
	 * zone through TimeZoneDao, and onItemClick later reads the same keys.
	 */
	private void readVisitList(List<VisitData> list) {
		List<SimpleMap> listItems = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			VisitData visit = list.get(i);

			timeFormat = DateFormat.getTimeFormat(SyviTorApplication.getInstance());

			SimpleMap item = new SimpleMap();
			item.put("id", Integer.toString(visit.getId().intValue()));
			item.put("title", visit.getFormName());
			String timeIn = dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(visit.getVisitorTimeZoneId(),visit.getCreatedOn());
			// Uses the store nickname when there is one. Otherwise it uses the creation time
			// followed by the by_lower_case string and the submitter's name.
			item.put("details", visit.getStoreNickname() != null ? visit.getStoreNickname() : " "+timeIn+" - "+getResources().getString(R.string.by_lower_case) + visit.getSubmittedBy());
			item.put("visitDate", dataStorage.getTimeZoneDao().getDateByTimezone(visit.getVisitorTimeZoneId(),visit.getTimeIn()));
			item.put("creator", visit.getSubmittedBy());
			// Every ad-hoc row is marked editable, and onItemClick passes this on as a boolean.
			item.put("isEditable", Boolean.toString(true));
			item.put("timeIn", dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(visit.getVisitorTimeZoneId(),visit.getTimeIn()));
			item.put("timeOut", dataStorage.getTimeZoneDao().getTimeByTimezoneGmt(visit.getVisitorTimeZoneId(),visit.getTimeOut()));
			listItems.add(item);
		}

		showViewAnimated(true, listView);
		// addHeaders prepares the rows for DateHeaderAdapter. onItemClick skips any row that
		// carries a non-empty "header" value.
		DateHeaderAdapter dateHeaderAdapter = new DateHeaderAdapter(getActivity(), DateHeaderAdapter.addHeaders(listItems));

		listView.setAdapter(dateHeaderAdapter);
		listView.setDivider(null);
		listView.setDividerHeight(0);
	}

	@Override
	public void onError(String message, int reason) {
		// A 401 logs the user out. Any other reason hides the progress bar and shows the message
		// under the list.
		if (reason == 401) {
			applyLogout();
		} else {
			showViewAnimated(true, listView);
			showViewAnimated(false, loadingProgress);
			errorTextView.setText(message);
			showViewAnimated(true, errorTextView);
		}
	}

}

/*
 * Lets the user create, edit or delete one out-of-office event on a single form. onCreate loads
 * the event types before building the views, because the spinner adapter and the later type-id
 * lookups both index that list. The intent's screen_type extra then picks create mode (done
 * button) or update mode (event fetched by id, delete and update buttons). Form values are read
 * from the description field, the two date text views and the spinner position, then sent through
 * the ViewModel. The activity finishes when a success LiveData fires and shows a toast when an
 * error one does.
 */
package com.syvitor.ui.outofoffice;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonObject;
import com.syvitor.R;
import com.syvitor.common.SpinnerArrayAdapter;
import com.syvitor.databinding.OutOfOfficeDetailsActivityBinding;
import com.syvitor.model.OutOfOfficeEvent;
import com.syvitor.service.rest.model.OutOfOfficeModel;
import com.syvitor.service.rest.model.OutOfOfficeType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Response;

import timber.log.Timber;

import static com.syvitor.utils.DateUtils.SERVER_DATE_FORMAT;
import static com.syvitor.utils.DateUtils.dateLongToString;
import static com.syvitor.utils.DateUtils.dateStringToLong;
import static com.syvitor.utils.DateUtils.getNextDayStringDate;
import static com.syvitor.utils.DateUtils.getTodayStringDate;
import static com.syvitor.utils.DateUtils.isMoreThan30DaysInThePast;
import static com.syvitor.utils.DateUtils.isPreviousMonth;

public class OutOfOfficeDetailsActivity extends AppCompatActivity {

    /**
     * This intent extra holds SCREEN_TYPE_CREATE or SCREEN_TYPE_UPDATE. With any other value, or
     * with no value, setUpViews leaves button visibility as the layout defines it.
     */
    public static final String SCREEN_TYPE_KEY = "screen_type";
    public static final int SCREEN_TYPE_CREATE = 0;
    public static final int SCREEN_TYPE_UPDATE = 1;

    private OutOfOfficeDetailsActivityBinding binding;
    private OutOfOfficeDetailViewModel viewModel;
    private List<OutOfOfficeType> outOfOfficeTypes;
    /**
     * This is parsed from the event_id extra in fetchOutOfOfficeEvent and sent by both delete and
     * update. It stays 0 until a fetch has parsed an id.
     */
    private int eventId;
    private Intent extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.out_of_office_details_activity);
        viewModel = ViewModelProviders.of(this).get(OutOfOfficeDetailViewModel.class);
        // This must run before setUpViews, which builds the spinner adapter from this list.
        outOfOfficeTypes = viewModel.loadOutOfOfficeEventTypes();
        extras = getIntent();
        setUpViews();
        initClickListeners();
        subscribeObservers();
    }

    /**
     * ========================================================================================================================================================
     * VIEWS METHODS
     * ========================================================================================================================================================
     */

    private void fetchOutOfOfficeEvent() {
        // Shows the progress indicator and hides the form and the error view. Only displayData
        // reveals the form again, so the progress indicator stays up when the event_id extra is
        // absent or null.
        showContent(false);
        binding.errorMessage.errorContent.setVisibility(View.GONE);
        if (extras.hasExtra("event_id")) {
            String eventId = extras.getStringExtra("event_id");
            if (eventId != null) {
                // Integer.parseInt throws NumberFormatException when the extra is not a decimal
                // integer.
                this.eventId = Integer.parseInt(eventId);
                // The event is fetched synchronously, so the form is filled within this same call.
                OutOfOfficeEvent outOfOfficeEvent = viewModel.getOutOfOfficeById(this.eventId);
                displayData(outOfOfficeEvent);
            }
        }
    }

    private void setUpViews(){
        // -1 is the fallback when the extra is absent; in that case the value is never displayed,
        // because the else branch below shows today instead.
        long startDate = extras.getLongExtra("startDate", -1);
        // A start date older than 30 days is pulled forward to 30 days before today, at 00:01.
        if (isMoreThan30DaysInThePast(dateLongToString(startDate, SERVER_DATE_FORMAT))) {
            Calendar todayDate = new GregorianCalendar();
            todayDate.setTimeInMillis(System.currentTimeMillis());
            todayDate.set(Calendar.HOUR_OF_DAY, 0);
            todayDate.set(Calendar.MINUTE, 1);
            // Lenient Calendar rolls a non-positive day of year back into the previous year. For
            // example, day 10 minus 30 gives -20, which lands in the previous December.
            todayDate.set(Calendar.DAY_OF_YEAR, todayDate.get(Calendar.DAY_OF_YEAR) - 30);
            startDate = todayDate.getTimeInMillis();
        }

        binding.descriptionInputField.textViewLabel.setText(R.string.required_label_description);
        binding.descriptionInputField.editTextInput.setHint(R.string.description_input_hint);
        binding.startDate.textViewDateLabel.setText(R.string.required_label_start_date);
        // Start and end both open on the same day, so a new entry defaults to a single day.
        if (extras.hasExtra("startDate")) {
            binding.startDate.textViewDateSelector.setText(dateLongToString(startDate, SERVER_DATE_FORMAT));
            binding.endDate.textViewDateSelector.setText(dateLongToString(startDate, SERVER_DATE_FORMAT));
        } else {
            binding.startDate.textViewDateSelector.setText(getTodayStringDate());
            binding.endDate.textViewDateSelector.setText(getTodayStringDate());
        }
        binding.endDate.textViewDateLabel.setText(R.string.required_label_end_date);
        binding.spinnerItemSelector.textViewSpinnerLabel.setText(R.string.required_label_spinner_types);
        // The id lookups in getCurrentOutOfOfficeModel and createItem index outOfOfficeTypes by
        // spinner position, so they rely on this adapter keeping the list's order.
        SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(this, outOfOfficeTypes);
        binding.spinnerItemSelector.spinnerSelector.setAdapter(adapter);
        // Position 0 is the default type; in update mode, displayData may replace it.
        binding.spinnerItemSelector.spinnerSelector.setSelection(0);
        binding.errorMessage.setErrorTextButton(this.getString(R.string.error_button_try_again));
        binding.errorMessage.setErrorTextLabel(this.getString(R.string.error_message_something_went_wrong));
        //Set view depending on the type requested.
        if (intentHasExtra(extras, SCREEN_TYPE_KEY, SCREEN_TYPE_CREATE)) {
            binding.deleteButton.setVisibility(View.GONE);
            binding.updateButton.setVisibility(View.GONE);
            binding.doneFabButton.setVisibility(View.VISIBLE);
            binding.includeToolbar.setTitle(getString(R.string.toolbar_title_create_out_of_office));
        } else if (intentHasExtra(extras, SCREEN_TYPE_KEY, SCREEN_TYPE_UPDATE)) {
            // Update mode fills the form from the stored event, and that fetch also sets the
            // eventId used by delete and update.
            fetchOutOfOfficeEvent();
            binding.deleteButton.setVisibility(View.VISIBLE);
            binding.updateButton.setVisibility(View.VISIBLE);
            binding.doneFabButton.setVisibility(View.GONE);
            binding.includeToolbar.setTitle(getString(R.string.toolbar_title_edit_out_of_office));
        }
    }

    private boolean intentHasExtra(Intent extra, String key, int value) {
        // The hasExtra check guards the -1 default, so an absent key never matches; -1 is also not
        // one of the screen types.
        return extra.hasExtra(key) && extra.getIntExtra(key, -1) == value;
    }

    private void initClickListeners() {
        binding.includeToolbar.imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        binding.doneFabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        binding.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only after the user confirms. Cancelling, or tapping outside the
                // cancelable dialog, just closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(OutOfOfficeDetailsActivity.this);
                builder.setTitle(getString(R.string.value_for_key_event_delete) + " ");
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.value_for_key_alert_event_delete_confirm) + " ");
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result arrives through deleteOutOfOfficeSuccess or
                        // deleteOutOfOfficeError, which subscribeObservers observes.
                        viewModel.deleteOutOfOfficeEvent(eventId);
                    }
                });
                builder.show();
            }
        });
        binding.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eventDescription = binding.descriptionInputField.editTextInput.getText().toString().trim();
                // Blank or whitespace-only descriptions are rejected, which is the same rule
                // submitForm applies.
                if (eventDescription.length() < 1) {
                    Toast.makeText(OutOfOfficeDetailsActivity.this, OutOfOfficeDetailsActivity.this.getString(R.string.description_warning), Toast.LENGTH_LONG).show();
                } else if (!binding.spinnerItemSelector.spinnerSelector.getAdapter().isEmpty()) {
                    // Unlike submitForm, this update path runs no date checks before sending.
                    viewModel.updateOutOfOfficeEvent(eventId, getCurrentOutOfOfficeModel());
                } else {
                    Timber.tag("OutOfOfficeDetails").d("Missing out of office types");
                }
            }
        });
        binding.startDate.dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, so it opens on the date currently shown.
                getStartDatePickerDialog().show();
            }
        });
        binding.endDate.dateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEndDatePickerDialog().show();
            }
        });
        binding.errorMessage.textViewErrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the fetch again, which first resets the progress and error views.
                if (v.getId() == R.id.textViewErrorButton) fetchOutOfOfficeEvent();
            }
        });
    }

    /**
     * ========================================================================================================================================================
     * SUBSCRIBE TO OBSERVE CHANGES
     * ========================================================================================================================================================
     */

    private void subscribeObservers() {
        // Each success observer closes the screen and each error observer shows a toast; none of
        // them reads the posted value.
        viewModel.getDeleteOutOfOfficeSuccess().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                finish();
            }
        });
        viewModel.getDeleteOutOfOfficeError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Toast.makeText(OutOfOfficeDetailsActivity.this, "Error deleting event", Toast.LENGTH_LONG).show();
            }
        });
        viewModel.getUpdateOutOfOfficeSuccess().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer success) {
                finish();
            }
        });
        viewModel.getUpdateOutOfOfficeError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String error) {
                Toast.makeText(OutOfOfficeDetailsActivity.this, "Error updating event", Toast.LENGTH_LONG).show();
            }
        });

        viewModel.getCreateEventSuccess().observe(this, new Observer<Response<JsonObject>>() {
            @Override
            public void onChanged(Response<JsonObject> jsonObjectResponse) {
                finish();
            }
        });

        viewModel.getCreateEventError().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                Toast.makeText(OutOfOfficeDetailsActivity.this, "Error creating event", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * ========================================================================================================================================================
     * DATA METHODS
     * ========================================================================================================================================================
     */
    private OutOfOfficeModel getCurrentOutOfOfficeModel() {
        int spinnerSelectedItemPosition = binding.spinnerItemSelector.spinnerSelector.getSelectedItemPosition();
        // The description is sent as typed, without trimming, although validation checked the
        // trimmed text; the type id comes from the list entry at the spinner position.
        return new OutOfOfficeModel(
                binding.descriptionInputField.editTextInput.getText().toString(),
                binding.startDate.textViewDateSelector.getText().toString(),
                binding.endDate.textViewDateSelector.getText().toString(),
                outOfOfficeTypes.get(spinnerSelectedItemPosition).getId());
    }

    /**
     * Dates arrive as epoch millis and are shown in SERVER_DATE_FORMAT, the same text the date
     * pickers later parse back with dateStringToLong.
     */
    private void displayData(OutOfOfficeEvent outOfOfficeEvent) {
        showContent(true);
        binding.descriptionInputField.editTextInput.setText(outOfOfficeEvent.description);
        binding.startDate.textViewDateSelector.setText(dateLongToString(outOfOfficeEvent.startDate, SERVER_DATE_FORMAT));
        binding.endDate.textViewDateSelector.setText(dateLongToString(outOfOfficeEvent.endDate, SERVER_DATE_FORMAT));
        // The event's type is matched by name, not by id. With no match, the spinner keeps
        // position 0 from setUpViews.
        if (outOfOfficeTypes.size() > 0) {
            for (OutOfOfficeType type : outOfOfficeTypes) {
                if (outOfOfficeEvent.eventType.equals(type.getName())) {
                    int position = outOfOfficeTypes.indexOf(type);
                    binding.spinnerItemSelector.spinnerSelector.setSelection(position);
                    break;
                }
            }
        }
    }

    /**
     * true reveals the form and hides the progress indicator; false does the reverse.
     */
    public void showContent(boolean isLoaded) {
        if (!isLoaded) {
            binding.loadProgress.setVisibility(View.VISIBLE);
            binding.content.setVisibility(View.GONE);
        } else {
            binding.loadProgress.setVisibility(View.GONE);
            binding.content.setVisibility(View.VISIBLE);
        }
    }

    public void submitForm() {
        // The checks run in this order: blank description, then a start date beyond 30 days (a
        // blocking dialog, nothing saved), then a previous-month start (a warning that lets the
        // user continue), otherwise create. Running the 30-day check first keeps a date that fails
        // both checks from reaching the continue option.
        if (binding.descriptionInputField.editTextInput.getText().toString().trim().length() < 1) {
            Toast.makeText(this, getString(R.string.description_warning), Toast.LENGTH_LONG).show();
        } else if (isMoreThan30DaysInThePast(binding.startDate.textViewDateSelector.getText().toString())) {
            showMoreThan30DaysDialog();
        } else if (isPreviousMonth(binding.startDate.textViewDateSelector.getText().toString())) {
            showWarningOutOfOfficeValidation();
        } else {
            createItem();
        }
    }

    private void createItem() {
        String title = binding.descriptionInputField.editTextInput.getText().toString().trim();
        // With no loaded types there is no type id to send, so creation is skipped and only
        // logged.
        if (!binding.spinnerItemSelector.spinnerSelector.getAdapter().isEmpty()) {
            int spinnerSelectedItemPosition = binding.spinnerItemSelector.spinnerSelector.getSelectedItemPosition();
            OutOfOfficeModel outOfOfficeModel = new OutOfOfficeModel(
                    title,
                    binding.startDate.textViewDateSelector.getText().toString(),
                    binding.endDate.textViewDateSelector.getText().toString(),
                    outOfOfficeTypes.get(spinnerSelectedItemPosition).getId());
            // The outcome comes back through createEventSuccess or createEventError.
            viewModel.createOutOfOfficeItem(outOfOfficeModel);
        } else {
            Timber.tag("OutOfOfficeDetails").d("Missing out of office types");
        }
    }

    private void showWarningOutOfOfficeValidation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        builder.setTitle(getResources().getString(R.string.reminder));
        builder.setMessage(getResources().getString(R.string.warning_out_of_office));
        // Continue saves despite the previous-month warning by calling createItem directly, so
        // submitForm's checks are not repeated.
        builder.setPositiveButton(getString(R.string.continue_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createItem();
            }
        });
        // The listener is empty because AlertDialog dismisses itself on a button press, so cancel
        // needs no code.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showMoreThan30DaysDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
        // Only a dismiss button is offered: nothing is saved, and the start date has to change
        // before a later submit can pass.
        builder.setMessage(this.getString(R.string.warning_correct_date));
        builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    private DatePickerDialog getStartDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        // The picker is seeded from the displayed start text, so it opens on that day and the
        // listener edits that same calendar.
        calendar.setTimeInMillis(dateStringToLong(binding.startDate.textViewDateSelector.getText().toString()));

        final DatePickerDialog dpd = new DatePickerDialog(OutOfOfficeDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long timeInMillis = calendar.getTimeInMillis();
                binding.startDate.textViewDateSelector.setText(dateLongToString(timeInMillis, SERVER_DATE_FORMAT));

                // Choosing a start date also moves the end date to the following day; for example,
                // a start on the 10th gives an end on the 11th.
                String nextDayStringDate = getNextDayStringDate(timeInMillis);
                binding.endDate.textViewDateSelector.setText(nextDayStringDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        // The earliest start that can be picked is 29 days before now, one day inside the 30-day
        // limit checked by setUpViews and submitForm.
        minDate.set(Calendar.DAY_OF_YEAR, minDate.get(Calendar.DAY_OF_YEAR) - 29);
        dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());

        return dpd;
    }

    private DatePickerDialog getEndDatePickerDialog() {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the currently displayed end date.
        calendar.setTimeInMillis(dateStringToLong(binding.endDate.textViewDateSelector.getText().toString()));

        final DatePickerDialog dpd = new DatePickerDialog(OutOfOfficeDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long timeInMillis = calendar.getTimeInMillis();
                binding.endDate.textViewDateSelector.setText(dateLongToString(timeInMillis, SERVER_DATE_FORMAT));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        Calendar minDate = Calendar.getInstance();
        // The end date cannot be set before the displayed start date.
        minDate.setTimeInMillis(dateStringToLong(binding.startDate.textViewDateSelector.getText().toString()));
        dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
        // The end date is limited to the last day of the start date's month
        Calendar maxDate = minDate;
        // maxDate is the same object as minDate, so this line moves minDate too. setMinDate has
        // already received the earlier millis, which is why it must run first. For example, a
        // start on the 10th of a 30-day month allows end dates from the 10th to the 30th.
        maxDate.set(Calendar.DAY_OF_MONTH, maxDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        dpd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        return dpd;
    }
}

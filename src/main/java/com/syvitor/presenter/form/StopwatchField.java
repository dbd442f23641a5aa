/*
 * Renders a stopwatch form field in one of two layouts and keeps its elapsed time, in seconds, in
 * the shared `StopWatchContent` duration that the email, document and JSON outputs all read.
 * `initialize` must run first: it casts the field data and inflates the view, then chooses a
 * layout from `isInitiallyVisible()`. In the live layout the field registers itself as the
 * chronometer callback, and each `onTick` redraws HH:MM:SS on the main thread. The start/stop and
 * reset buttons drive the timer in `StopWatchData`. In the other layout, three hour/minute/second
 * boxes write their combined total straight into the duration. `updateFieldData` stores a
 * wall-clock capture that `setupSavedInstance` later uses to add the time that passed while the
 * view was gone.
 */
package com.syvitor.presenter.form;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.syvitor.R;
import com.syvitor.common.CommonUtils;
import com.syvitor.documentformat.Paragraph;
import com.syvitor.documentformat.Text;
import com.syvitor.eventbus.HistoryEvent;
import com.syvitor.eventbus.StopwatchHistoryEvent;
import com.syvitor.model.form.ChronometerCallback;
import com.syvitor.model.form.FieldData;
import com.syvitor.model.form.FormRecord;
import com.syvitor.model.form.StopWatchContent;
import com.syvitor.model.form.StopWatchData;
import com.syvitor.model.form.StopWatchSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The implementation of stopwatch field. There are 2 different display mode:
 * completed form and completing form.
 * */
public class StopwatchField extends Field implements ChronometerCallback {
    public static final String TAG = "SignatureField";
    /**
     * Root view inflated in `initialize` and returned as the only element by `getViews`, so
     * `getViews` before `initialize` yields a list holding null.
     */
    private View layoutView;
    // if current stopwatchField work on completion form mode.
    private boolean inFormCompletionMode = false;
    /**
     * Kept to resolve the drawables and strings used when switching the start/stop button state.
     */
    private final Context context;

    /**
     * reset stopwatch
     * */
    private ImageView resetButton;

    /**
     * start/stop time stopwatch
     * */
    private ImageView startStopButton;

    /**
     * Text on the view to indicate what current state of the stopwatch is.
     */
    private TextView secondStopwatchText;

    /**
     * Shows the duration as HH:MM:SS and is written by `setTime`; it is only looked up in the live
     * layout, so it stays null in the edit-box layout.
     */
    private TextView stopwatchMainText;
    /**
     * Button showing the previous answer.
     */
    private ImageView history;

    /**
     * The same object as `fieldData`, cast in `initialize`; it owns the timer state and the
     * `StopWatchContent` whose duration is in whole seconds.
     */
    private StopWatchData stopWatchData;

    public StopwatchField(Context context, FieldData fieldData) {
        super(context, fieldData);
        this.context = context;
    }

    /**
     * caching all display element, initialize stopwatch layout
     *
     * @param formIsCompleted value passed on to the base field initialization
     */
    @Override
    public void initialize(boolean formIsCompleted) {
        super.initialize(formIsCompleted);

        layoutView = inflater.inflate(R.layout.stopwatch_view, null, false);

        // Assumes the `FieldData` given to the constructor is a `StopWatchData`; any other type
        // fails here with a `ClassCastException`.
        stopWatchData = (StopWatchData) fieldData;

        layoutView.setTag(stopWatchData.getId());

        ConstraintLayout defaultContent = layoutView.findViewById(R.id.defaultContent);
        ConstraintLayout editableContent = layoutView.findViewById(R.id.editableContent);

        TextView text = layoutView.findViewById(R.id.stopwatch_text);
        // The layout is chosen from the data's visibility flag, not from the `formIsCompleted`
        // argument, and this flag also limits what `updateDocument` writes.
        inFormCompletionMode = stopWatchData.isInitiallyVisible();

        text.setText(stopWatchData.getLabel());
        if (inFormCompletionMode) {
            defaultContent.setVisibility(View.VISIBLE);
            editableContent.setVisibility(View.GONE);

            resetButton = layoutView.findViewById(R.id.first_stopwatch);
            startStopButton = layoutView.findViewById(R.id.second_stopwatch);
            secondStopwatchText = layoutView.findViewById(R.id.second_stopwatch_text);
            stopwatchMainText = layoutView.findViewById(R.id.stopwatch_main_text);
            history = layoutView.findViewById(R.id.history);
            setupPreviousAnswer();
            // The callback is registered before `setupSavedInstance`, which may restart a running
            // timer, so that its ticks already reach `onTick`.
            stopWatchData.setChronometerCallback(this);
            setupSavedInstance();
            setupButtons();
        } else {
            editableContent.setVisibility(View.VISIBLE);
            defaultContent.setVisibility(View.GONE);
            EditText hoursEdit = layoutView.findViewById(R.id.hoursEdit);
            EditText minutesEdit = layoutView.findViewById(R.id.minutesEdit);
            EditText secondsEdit = layoutView.findViewById(R.id.secondsEdit);

            // A non-editable field gets disabled, dimmed boxes and no watcher, so nothing typed
            // here can change the stored duration.
            if(!stopWatchData.isEditable()) {
                hoursEdit.setClickable(false);
                hoursEdit.setEnabled(false);
                minutesEdit.setClickable(false);
                minutesEdit.setEnabled(false);
                secondsEdit.setClickable(false);
                secondsEdit.setEnabled(false);
                text.setAlpha(0.2f);
                editableContent.setAlpha(0.5f);
            } else {
                hoursEdit.setClickable(true);
                hoursEdit.setEnabled(true);
                minutesEdit.setClickable(true);
                minutesEdit.setEnabled(true);
                secondsEdit.setClickable(true);
                secondsEdit.setEnabled(true);
                // One watcher is shared by all three boxes and rebuilds the total from all of them
                // on every change, not just from the box that changed.
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // This is intentional
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // This is intentional
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // An empty box counts as 0; for example hours 1, minutes 2 and seconds
                            // 3 give 3600 + 120 + 3 = 3723 seconds.
                            int sec = secondsEdit.getText().toString().isEmpty() ? 0 : Integer.parseInt(secondsEdit.getText().toString());
                            int min = minutesEdit.getText().toString().isEmpty() ? 0 : Integer.parseInt(minutesEdit.getText().toString());
                            int hr = hoursEdit.getText().toString().isEmpty() ? 0 : Integer.parseInt(hoursEdit.getText().toString());
                            stopWatchData.getStopWatchContent().setDuration((hr * 3600) + (min * 60) + sec);
                        } catch (NumberFormatException e) {
                            // If a box holds text that is not an integer, the duration keeps its
                            // previous value.
                            Timber.e(e);
                        }
                    }
                };
                secondsEdit.addTextChangedListener(textWatcher);
                minutesEdit.addTextChangedListener(textWatcher);
                hoursEdit.addTextChangedListener(textWatcher);
            }

            // This runs after the watchers are attached, so when the field is editable each
            // `setText` fires the watcher; the final seconds `setText` recomputes the duration
            // from all three filled boxes.
            handleEditTime(hoursEdit, minutesEdit, secondsEdit);
        }
    }

    private void handleEditTime(EditText hoursEdit, EditText minutesEdit, EditText secSet) {
        // Splits the stored seconds, e.g. 3723 gives hours 1, minutes (3723 % 3600) / 60 = 2 and
        // seconds 3; hours are not capped here, so 90000 seconds shows 25.
        int hStart = (int) (stopWatchData.getStopWatchContent().getDuration() / 3600);
        int mStart = (int) (stopWatchData.getStopWatchContent().getDuration() % 3600 / 60);
        int sStart = (int) (stopWatchData.getStopWatchContent().getDuration() % 60);
        hoursEdit.setText(String.valueOf(hStart));
        minutesEdit.setText(String.valueOf(mStart));
        hoursEdit.setFilters(new InputFilter[]{getInputFilterHours()});
        minutesEdit.setFilters(new InputFilter[]{getInputFilterMinSec()});
        secSet.setText(String.valueOf(sStart));
        secSet.setFilters(new InputFilter[]{getInputFilterMinSec()});
    }

    private InputFilter getInputFilterMinSec() {
        // Rebuilds the text the box would hold after the edit (the text before `dstart`, the
        // inserted source, the text after `dend`). It returns null to accept the edit only when
        // that text parses to a value from 0 to 59, and "" to drop the inserted characters
        // otherwise. Deletions, which have an empty source, always pass; typing 9 after 5 gives 59
        // and is accepted, while 7 after 6 gives 67 and is rejected.
        return (source, start, end, dest, dstart, dend) -> {
            if (source.length() == 0) {
                return null;
            }
            String temp = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend, dest.length());
            int val;
            try {
                val = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                return "";
            }
            if (val >= 0 && Integer.parseInt(temp) < 60) {
                return null;
            }
            return "";
        };
    }

    private InputFilter getInputFilterHours() {
        // Same check as the minutes/seconds filter, with an upper bound of 23, so typing 4 after 2
        // (24) is rejected.
        return (source, start, end, dest, dstart, dend) -> {
            if (source.length() == 0) {
                return null;
            }
            String temp = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend, dest.length());
            int val;
            try {
                val = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                return "";
            }
            if (val >= 0 && Integer.parseInt(temp) < 24) {
                return null;
            }
            return "";
        };
    }

    /**
     * Default method to get the value to email in the email account.
     *
     * @return a string to note the field label, and user input value.
     */
    @Override
    public String getValueForEmail() {
        StringBuilder stringBuilder = new StringBuilder();
        // Start and end time show N/A when no interval was recorded (never started, or a duration
        // typed in edit mode). End time and duration are only added once at least one second has
        // been recorded.
        if (isFilledOut()) {
            stringBuilder.append(fieldData.getLabel());
            stringBuilder.append(" : ");
            stringBuilder.append("start time: ");
            // The start time comes from the first interval and the end time from the last; the
            // duration is written as a raw seconds count.
            stringBuilder.append(stopWatchData.getStopWatchContent().getIntervals().isEmpty()
                    ? "N/A" : stopWatchData.getStopWatchContent().getIntervals().get(0).getStart());
            stringBuilder.append("\n");
            stringBuilder.append("end time: ");
            stringBuilder.append(stopWatchData.getStopWatchContent().getIntervals().isEmpty()
                    ? "N/A" : stopWatchData.getStopWatchContent().getIntervals().get(stopWatchData.getStopWatchContent().getIntervals().size() - 1).getEnd());
            stringBuilder.append("\n");
            stringBuilder.append("duration: ");
            stringBuilder.append(stopWatchData.getStopWatchContent().getDuration());
        } else {
            stringBuilder.append(fieldData.getLabel());
            stringBuilder.append(" : ");
            stringBuilder.append("start time: ");
            stringBuilder.append(stopWatchData.getStopWatchContent().getIntervals().isEmpty()
                    ? "N/A" : stopWatchData.getStopWatchContent().getIntervals().get(0).getStart());
        }
        return stringBuilder.toString();
    }

    /**
     * Adds the captured stopwatch times to the document.
     */
    @Override
    public int updateDocument(DocumentData docData, int imageCounter, String imageFileName) {
        // All three values default to N/A; unlike `getValueForEmail`, this method tolerates a null
        // content or a null interval list.
        String startTime = "N/A";
        String stopTime = "N/A";
        String duration = "N/A";
        if (stopWatchData.getStopWatchContent() != null) {
            if (stopWatchData.getStopWatchContent().getIntervals() != null && !stopWatchData.getStopWatchContent().getIntervals().isEmpty()) {
                startTime = stopWatchData.getStopWatchContent().getIntervals().get(0).getStart();
                stopTime = stopWatchData.getStopWatchContent().getIntervals().
                        get(stopWatchData.getStopWatchContent().getIntervals().size() - 1).getEnd();
            }
            duration = String.valueOf(stopWatchData.getStopWatchContent().getDuration());
        }
        // With no interval to read, the start time falls back to the data's own start timestamp
        // when it is positive, formatted by `CommonUtils`.
        if (startTime.equals("N/A") && stopWatchData.getStartTime() > 0) {
            startTime = CommonUtils.getDateInStringFormatZ(stopWatchData.getStartTime());
        }
        // The edit-box layout writes the label, start, end and duration, while the live layout
        // writes only the label and start time.
        if (!inFormCompletionMode) {
            // Inside a workflow paragraph the label is appended inline as style-2 text; otherwise
            // it opens a new `Paragraph` in the collection.
            if (docData.workflowParagraph != null) {
                docData.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
                docData.workflowParagraph.addObservable(new Text("\nstart time: " + startTime));
                docData.workflowParagraph.addObservable(new Text("\nend time: " + stopTime));
                docData.workflowParagraph.addObservable(new Text("\nduration: " + duration));
            } else {
                docData.collection.addObservable(new Paragraph(fieldData.getLabel()));
                docData.collection.addObservable(new Text("\nstart time: " + startTime));
                docData.collection.addObservable(new Text("\nend time: " + stopTime));
                docData.collection.addObservable(new Text("\nduration: " + duration));
            }
        } else {
            if (docData.workflowParagraph != null) {
                docData.workflowParagraph.addObservable(new Text("\n" + fieldData.getLabel() + ": ", 2));
                docData.workflowParagraph.addObservable(new Text("\nstart time: " + startTime));
            } else {
                docData.collection.addObservable(new Paragraph(fieldData.getLabel()));
                docData.collection.addObservable(new Text("\nstart time: " + startTime));
            }
        }

        // No image is added, so the counter is handed back unchanged.
        return imageCounter;
    }

    /**
     * Toggles the timer: a running one is stopped and the button turns green with the start label;
     * otherwise a new session begins and the button turns red with the stop label.
     * `setupSavedInstance` resumes with `startTimer` instead.
     */
    private void setupStartStopButton() {
        if (stopWatchData.isRunning()) {
            stopWatchData.stopTimer();
            startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.second_stopwatch_green));
            secondStopwatchText.setText(R.string.start_stopwatch);
        } else {
            stopWatchData.startTimerWithNewSession();
            startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.second_stopwatch_red));
            secondStopwatchText.setText(R.string.stop_stopwatch);
        }
    }

    /**
     * Formats the duration; for example 3723 seconds shows 01:02:03. Hours wrap at 24, so 90000
     * seconds shows 01:00:00.
     */
    private void setTime() {
        int sec = (int) stopWatchData.getStopWatchContent().getDuration() % 60;
        int min = (int) (stopWatchData.getStopWatchContent().getDuration() / 60 % 60);
        int hrs = (int) (stopWatchData.getStopWatchContent().getDuration() / 60 / 60 % 24);
        stopwatchMainText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",hrs, min, sec));
    }

    /**
     * Resets the timer data, then shows zeros and puts the button back into its start state,
     * whether or not the timer was running.
     */
    private void setupResetButton() {
        stopWatchData.resetTimer();
        stopwatchMainText.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d",0L, 0L, 0L));
        startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.second_stopwatch_green));
        secondStopwatchText.setText(R.string.start_stopwatch);
    }

    private void setupButtons() {
        resetButton.setOnClickListener(v -> setupResetButton());
        startStopButton.setOnClickListener(v -> setupStartStopButton());
    }

    private void setupPreviousAnswer() {
        // The history button is shown and wired only when the data asks to show the previous
        // answer.
        history.setVisibility(stopWatchData.isShowPreviousAnswer() ? View.VISIBLE : View.GONE);
        if (stopWatchData.isShowPreviousAnswer()) {
            history.setOnClickListener(view -> showPrevAnswer());
        }
    }
    /**
     * Restores the stopwatch state: a running stopwatch catches up on the time elapsed
     * since the last capture and restarts, a stopped one shows its duration.
     */
    private void setupSavedInstance() {
        if (stopWatchData.isRunning()) {
            startStopButton.setBackground(ContextCompat.getDrawable(context, R.drawable.second_stopwatch_red));
            secondStopwatchText.setText(R.string.stop_stopwatch);
            // The capture is only positive once `updateFieldData` has run; for example a capture
            // made 10 500 ms ago adds 10 seconds, with the remainder dropped by integer division.
            if (stopWatchData.getDurationCapture() > 0) {
                stopWatchData.getStopWatchContent().setDuration(stopWatchData.getStopWatchContent().getDuration() + (System.currentTimeMillis() - stopWatchData.getDurationCapture()) / 1000);
            }
            stopWatchData.startTimer();
        } else if (stopWatchData.getStopWatchContent() != null && stopWatchData.getStopWatchContent().getDuration() > 0) {
            setTime();
        }
    }

    private void showPrevAnswer() {
        // When the previous data equals the no-data message (ignoring case), a plain
        // `HistoryEvent` flagged false is posted; otherwise the raw data goes out in a
        // `StopwatchHistoryEvent`.
        if (stopWatchData.getPreviousData().equalsIgnoreCase(context.getString(R.string.no_data_message))) {
            EventBus.getDefault().post(new HistoryEvent(stopWatchData.getPreviousData(), false));
        } else {
            EventBus.getDefault().post(new StopwatchHistoryEvent(stopWatchData.getPreviousData()));
        }
    }

    /**
     * Update field data
     */
    @Override
    public void updateFieldData() {
        // Only the wall-clock capture in milliseconds is recorded; the edit-box duration was
        // already written by the text watcher.
        stopWatchData.setDurationCapture(System.currentTimeMillis());
    }

    @Override
    public List<View> getViews() {
        List<View> views = new ArrayList<>();

        views.add(layoutView);

        return views;
    }

    /**
     *
     * @return always true.
     */
    @Override
    protected boolean isValidForJson(int typeOfRoles) {
        return true;
    }

    /**
     * @return true if the duration is at least one second.
     */
    @Override
    public boolean isFilledOut() {
        // One whole second is the threshold, so a stopwatch reset or stopped under a second counts
        // as unanswered.
        return stopWatchData.getStopWatchContent().getDuration() >= 1;
    }

    @Override
    public JSONObject getJSONattributes(int typeOfRoles) {
        // An unfilled field yields null, not an empty object.
        if (isFilledOut()) {
            if (inFormCompletionMode) {
                // In the live layout, the duration is reconciled with the recorded intervals
                // before it is serialized.
                checkForWrongValues();
            }
            try {
                JSONObject jsonAttributes = new JSONObject();
                jsonAttributes.put("type", "text");
                jsonAttributes.put("formFieldId", String.valueOf(fieldData.getId()));
                // `accumulate` on a fresh object acts like `put`, so "text" holds the Gson JSON
                // string of the whole content, including duration and intervals.
                jsonAttributes.accumulate("text", new Gson().toJson(stopWatchData.getStopWatchContent(), StopWatchContent.class));

                return jsonAttributes;

            } catch (Exception e) {
                // Any failure while building the object also yields null.
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    private long getDate(String dateString) {
        // Expects timestamps with milliseconds and a numeric zone offset such as +0000;
        // unparseable text yields 0.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date != null ? date.getTime() : 0;
    }

    private void checkForWrongValues() {
        long timeInterval = 0;
        // Sums end minus start in milliseconds over all intervals, then truncates to seconds. For
        // example, a sum of 125 500 ms gives 125; a stored 130 is replaced, but a stored 127 is
        // kept because the gap is within 3. With no intervals the sum is 0, so any stored duration
        // above 3 becomes 0.
        for (StopWatchSession session : stopWatchData.getStopWatchContent().getIntervals()) {
            timeInterval += getDate(session.getEnd()) - getDate(session.getStart());
        }
        timeInterval = timeInterval / 1000;

        if (Math.abs(stopWatchData.getStopWatchContent().getDuration() - timeInterval) > 3) {
            stopWatchData.getStopWatchContent().setDuration(timeInterval);
        }
    }

    @Override
    public void onTick() {
        // Posts to the main looper so that the view update runs on the UI thread, whatever thread
        // the tick arrives on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setTime();
            }
        });
    }

    @Override
    public List<FormRecord> getRecordResultList() {
        // Returns null, not an empty list, so callers must handle null.
        return null;
    }
}

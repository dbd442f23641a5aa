package com.syvitor.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.syvitor.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month calendar: a header with the month name and previous/next arrows, the weekday names and a
 * grid of six weeks that starts on the first day of the week on or before the 1st, so it can
 * begin with the last days of the previous month. Days carrying a CalendarDayMarker get a
 * filled circle in the marker's colour; the selected day is ringed. Tapping a day selects it,
 * tapping an arrow shows another month.
 */
public class CalendarView extends View {

    public interface OnMonthChangedListener {
        void onMonthChanged(CalendarView view);
    }

    public interface OnSelectedDayChangedListener {
        void onSelectedDayChanged(CalendarView view);
    }

    private static final int WEEKS = 6;
    private static final int DAYS_IN_WEEK = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float headerHeight;
    private final float weekdayHeight;
    private final float rowHeight;
    private final float textSize;
    private final int textColor = 0xDE000000;
    private final int otherMonthTextColor = 0x61000000;
    private final int todayTextColor;

    private final String[] weekdayNames = new String[DAYS_IN_WEEK];
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    /**
     * First day of the displayed month, at midnight.
     */
    private final Calendar displayedMonth;
    private Calendar selectedDay;
    private final List<CalendarDayMarker> markers = new ArrayList<>();

    private OnMonthChangedListener onMonthChangedListener;
    private OnSelectedDayChangedListener onSelectedDayChangedListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = dp(48);
        weekdayHeight = dp(28);
        rowHeight = dp(44);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        todayTextColor = ContextCompat.getColor(context, R.color.colorPrimary);

        textPaint.setTextAlign(Paint.Align.CENTER);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(dp(2));
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));

        selectedDay = startOfDay(Calendar.getInstance());
        displayedMonth = (Calendar) selectedDay.clone();
        displayedMonth.set(Calendar.DAY_OF_MONTH, 1);

        String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDayOfWeek = displayedMonth.getFirstDayOfWeek();
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            weekdayNames[i] = shortWeekdays[(firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1];
        }
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    public void setOnSelectedDayChangedListener(OnSelectedDayChangedListener listener) {
        onSelectedDayChangedListener = listener;
    }

    /**
     * Replaces the marked days. Null entries are ignored (callers pass a one-slot array holding
     * null when they have no markers).
     */
    public void setDaysWithEvents(CalendarDayMarker[] days) {
        markers.clear();
        if (days != null) {
            for (CalendarDayMarker day : days) {
                if (day != null) {
                    markers.add(day);
                }
            }
        }
        invalidate();
    }

    /**
     * A copy of the selected day at 00:00:00.000 local time; changing it does not change the
     * selection.
     */
    public Calendar getSelectedDay() {
        return (Calendar) selectedDay.clone();
    }

    /**
     * The first day shown in the grid, at 00:00:00.000. It is the 1st of the displayed month or
     * a day of the previous month.
     */
    public Calendar getVisibleStartDate() {
        Calendar start = (Calendar) displayedMonth.clone();
        int offset = (start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        start.add(Calendar.DATE, -offset);
        return start;
    }

    /**
     * The last moment of the last day shown in the grid (23:59:59.999).
     */
    public Calendar getVisibleEndDate() {
        Calendar end = getVisibleStartDate();
        end.add(Calendar.DATE, WEEKS * DAYS_IN_WEEK);
        end.add(Calendar.MILLISECOND, -1);
        return end;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (headerHeight + weekdayHeight + WEEKS * rowHeight) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DAYS_IN_WEEK;

        // Header: month name between the two arrows.
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize * 1.2f);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float headerY = top + headerHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(monthFormat.format(displayedMonth.getTime()), getWidth() / 2f, headerY, textPaint);
        textPaint.setTextSize(textSize * 1.8f);
        textPaint.setTypeface(Typeface.DEFAULT);
        headerY = top + headerHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText("\u2039", left + cellWidth / 2, headerY, textPaint);
        canvas.drawText("\u203A", getWidth() - getPaddingRight() - cellWidth / 2, headerY, textPaint);

        // Weekday names.
        textPaint.setTextSize(textSize * 0.85f);
        textPaint.setColor(otherMonthTextColor);
        float weekdayY = top + headerHeight + weekdayHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            canvas.drawText(weekdayNames[i], left + cellWidth * (i + 0.5f), weekdayY, textPaint);
        }

        // Day grid.
        textPaint.setTextSize(textSize);
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        float radius = Math.min(cellWidth, rowHeight) / 2 - dp(3);
        Calendar day = getVisibleStartDate();
        int month = displayedMonth.get(Calendar.MONTH);
        for (int i = 0; i < WEEKS * DAYS_IN_WEEK; i++) {
            float cx = left + cellWidth * (i % DAYS_IN_WEEK + 0.5f);
            float cy = top + headerHeight + weekdayHeight + rowHeight * (i / DAYS_IN_WEEK + 0.5f);

            for (CalendarDayMarker marker : markers) {
                if (CalendarHelper.isSameDate(day, marker)) {
                    markerPaint.setColor(marker.getColor());
                    canvas.drawCircle(cx, cy, radius, markerPaint);
                }
            }
            if (CalendarHelper.isSameDate(day, selectedDay)) {
                canvas.drawCircle(cx, cy, radius, selectionPaint);
            }

            boolean today = CalendarHelper.isToday(day);
            textPaint.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textPaint.setColor(day.get(Calendar.MONTH) != month ? otherMonthTextColor
                    : today ? todayTextColor : textColor);
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy - textOffset, textPaint);
            day.add(Calendar.DATE, 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                handleTap(event.getX(), event.getY() - getPaddingTop());
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void handleTap(float x, float y) {
        float gridWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float cellWidth = gridWidth / DAYS_IN_WEEK;
        float column = (x - getPaddingLeft()) / cellWidth;
        if (y < 0 || column < 0 || column >= DAYS_IN_WEEK) {
            return;
        }
        if (y < headerHeight) {
            if (column < 1) {
                showMonth(-1);
            } else if (column >= DAYS_IN_WEEK - 1) {
                showMonth(1);
            }
        } else if (y >= headerHeight + weekdayHeight) {
            int row = (int) ((y - headerHeight - weekdayHeight) / rowHeight);
            if (row < WEEKS) {
                Calendar tapped = getVisibleStartDate();
                tapped.add(Calendar.DATE, row * DAYS_IN_WEEK + (int) column);
                selectDay(tapped);
            }
        }
    }

    /**
     * Moves the display by delta months and selects today when it falls in the new month, the
     * 1st otherwise.
     */
    private void showMonth(int delta) {
        displayedMonth.add(Calendar.MONTH, delta);
        Calendar today = startOfDay(Calendar.getInstance());
        selectedDay = today.get(Calendar.YEAR) == displayedMonth.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == displayedMonth.get(Calendar.MONTH)
                ? today : (Calendar) displayedMonth.clone();
        invalidate();
        if (onMonthChangedListener != null) {
            onMonthChangedListener.onMonthChanged(this);
        }
    }

    /**
     * Selects the day; a day of a neighbouring month also brings that month into view.
     */
    private void selectDay(Calendar day) {
        selectedDay = day;
        boolean otherMonth = day.get(Calendar.MONTH) != displayedMonth.get(Calendar.MONTH)
                || day.get(Calendar.YEAR) != displayedMonth.get(Calendar.YEAR);
        if (otherMonth) {
            displayedMonth.setTimeInMillis(day.getTimeInMillis());
            displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
        if (otherMonth && onMonthChangedListener != null) {
            onMonthChangedListener.onMonthChanged(this);
        }
        if (onSelectedDayChangedListener != null) {
            onSelectedDayChangedListener.onSelectedDayChanged(this);
        }
    }

    private static Calendar startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

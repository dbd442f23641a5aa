/*
 * Converts between yearly and monthly amounts with the fixed factor COMM, and recalculates on
 * every keystroke. One field's value is divided down to a monthly count and a per-shift value, and
 * the other is multiplied up to monthly and annual dollar amounts. An empty field computes as 0.
 */
package com.syvitor.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.common.CustomActivity;

import java.util.Locale;

public class CalculationActivity extends CustomActivity {

    /**
     * Shared by both calculations: the divisor for the yearly field and the multiplier for the
     * monthly field.
     */
    private static final double COMM = 91.43;

    private EditText yearHowMuchEdit;
    private TextView salesMonthEdit;
    private TextView salesShiftEdit;
    private EditText monthlySalesEdit;
    private TextView monthlyCompResultText;
    private TextView annualCompResultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_calculation);

        yearHowMuchEdit = findViewById(R.id.yearHowMuchEdit);
        salesMonthEdit = findViewById(R.id.salesMonthEdit);
        salesShiftEdit = findViewById(R.id.salesShiftEdit);
        monthlySalesEdit = findViewById(R.id.monthlySalesEdit);
        monthlyCompResultText = findViewById(R.id.monthlyCompResultText);
        annualCompResultText = findViewById(R.id.annualCompResultText);

        yearHowMuchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !(s.toString().isEmpty()))
                    calculatePerYear(Integer.parseInt(s.toString()));
                else
                    calculatePerYear(0);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        monthlySalesEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !(s.toString().isEmpty()))
                    calculateSales(Integer.parseInt(s.toString()));
                else
                    calculateSales(0);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }


    private void calculatePerYear(int yearValue) {
        // yearValue / 12 is integer division, so the remainder is dropped before dividing by COMM:
        // 120000 gives 10000 / 91.43 ≈ 109.37, shown as 109, and 1199 gives 99, not 99.92.
        double salesShiftValue = (yearValue / 12) / COMM;

        salesMonthEdit.setText(String.valueOf(Math.round(salesShiftValue)));
        // The per-shift value divides by 22 and keeps two decimals in the device locale: 109.37 /
        // 22 ≈ 4.97.
        salesShiftEdit.setText(String.format(Locale.getDefault(), "%.2f", salesShiftValue / 22));
    }

    private void calculateSales(int monthlySales) {
        double monthlyMoneyValue = monthlySales * COMM;

        monthlyCompResultText.setText("$" + Math.round(monthlyMoneyValue));
        // The annual figure uses the unrounded monthly value, so 10 gives $914 monthly but $10972
        // annually, not 914 × 12 = $10968.
        annualCompResultText.setText("$" + Math.round(monthlyMoneyValue * 12));
    }
}

/*
 * Lets the user pick a start and an end time in HH:mm form and returns them to the calling screen.
 * Each label opens a wheel time picker seeded from its current text. The confirm button checks the
 * order before sending both texts back as "time1" and "time2" with result code 500.
 */
package com.brirodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.common.JudgeDate;
import com.brirodex.common.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class IntelligentTime2Activity extends BaseActivity {

    private TextView tvTime1;
    private TextView tvTime2;
   

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intelligenttime2);
        initview();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initview() {
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_time2);
       
    }

    public void startAction(View view) {
        pickTime(1, tvTime1.getText().toString());
    }

    public void endAction(View view) {
        pickTime(2, tvTime2.getText().toString());
    }

    public void confirmAction(View view) {
        // Compares times as numbers after removing the colon: "08:30" becomes 830 and "17:05"
        // becomes 1705, so that pair passes. Equal times are accepted, and a start after the end
        // is rejected. Text that is not a number, such as an empty label, throws and shows the
        // format error instead.
        String startDigits = tvTime1.getText().toString().replace(":", "");
        String endDigits = tvTime2.getText().toString().replace(":", "");
        try {
            int begin = Integer.valueOf(startDigits);
            int end = Integer.valueOf(endDigits);
            if (begin > end) {
                Toast.makeText(this, "开始时间不能大于结束时间！", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "日期格式错误，请重新设置", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent it = new Intent();
        // The texts are returned as shown, colons included.
        it.putExtra("time1", tvTime1.getText().toString());
        it.putExtra("time2", tvTime2.getText().toString());
        setResult(500, it);
        finish();

    }

    public void backAction(View view) {
        finish();
    }

    /**
     * Opens the picker only when date parses as HH:mm; otherwise the tap does nothing. The chosen
     * time goes to tvTime1 when startORend is 1 and to tvTime2 otherwise, and cancel leaves both
     * unchanged.
     */
    private void pickTime(final int startORend, String date) {

        if (JudgeDate.isDate(date, "HH:mm")) {
            try {
                DateFormat df = new SimpleDateFormat("HH:mm");
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(df.parse(date));
                LayoutInflater inflater = LayoutInflater.from(this);
                final View timepickerview = inflater.inflate(R.layout.timepicker, null);
                final WheelMain wheelMain = new WheelMain(timepickerview, false);

                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // The wheel is given the screen height in pixels before it is initialised.
                wheelMain.screenheight = dm.heightPixels;

                // Only the hour and minute come from the label; the date fields are whatever
                // parsing a time-only pattern yields.
                wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String time = wheelMain.getTime();
                        if (startORend == 1) {
                            tvTime1.setText(time);
                        } else {
                            tvTime2.setText(time);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}

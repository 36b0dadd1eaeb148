/*
 * Shows one channel's power-usage trend as a scrollable chart, or channel "0" when the intent asks
 * for the total. It has two modes: hourly values for one day and daily values for one month. The
 * date button's text is the single source of the requested period. loadingDatas sends a request
 * with the handler, and the reply goes to refreshLineChartView, which builds the axis labels,
 * sizes every view and hands the data to the chart views. Four scroll views are mirrored in pairs
 * through onScrollChanged. selectPosition indexes the chosen X cell, and movePosition moves the
 * marker, scrolls vertically to its value and updates the readout.
 */
package com.brirodex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirodex.application.SysApplication;
import com.brirodex.common.DatePick;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.JudgeDate;
import com.brirodex.common.ScrollViewListener;
import com.brirodex.model.MyChartData;
import com.brirodex.toole.Tooles;
import com.brirodex.view.HistoryChartView;
import com.brirodex.view.HistoryXView;
import com.brirodex.view.HistoryYView;
import com.brirodex.view.MyHorizontalScrollView;
import com.brirodex.view.MyScrollView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PowerChartActivity extends BaseActivity implements ScrollViewListener {

    private TextView titleView;
    private Button button1;
    private Button button2;
    private Button dateButton;

    private TextView timeView;
    private TextView numberView;
    private TextView unitView;

    private RelativeLayout loadingView;
    private ScrollView parentScroll;
    private RelativeLayout chartBgView;

    private MyScrollView scrollView1;
    private MyHorizontalScrollView scrollView2;
    private HistoryChartView chartView;

    private MyScrollView scrollView3;
    private HistoryYView yView;

    private MyHorizontalScrollView scrollView4;
    private HistoryXView xView;
    private RelativeLayout markerView;
    private ImageView triangleView;

    private String channel;
    /**
     * Number of Y-axis intervals. It is set from the label count after each refresh, and the touch
     * listeners only hand vertical drags to the Y axis when it exceeds 6.
     */
    private int row = 0;
    /**
     * 1 selects the hourly day view (date text "yyyy-MM-dd"), 2 the daily month view (date text
     * "yyyy-MM"); the parsing in several methods depends on this pairing.
     */
    private int avgType = 1;
    private int triangleWidth = 0;
    /**
     * Zero-based index of the highlighted X cell; it is both the hour in day mode and the day
     * minus one in month mode.
     */
    private int selectPosition = 0;

    /**
     * Button currently drawn as selected on the X axis; reset to null by each refresh so
     * movePosition looks up the first cell again.
     */
    private Button selectButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        channel = intent.getStringExtra("channel");
        String name = intent.getStringExtra("name");
        boolean isTotal = intent.getBooleanExtra("isTotal",false);
        // The total view overrides any channel extra, and the title below then keeps the generic
        // text even if a name was passed.
        if(isTotal) {
            channel = "0";
        }

        this.setContentView(R.layout.powerchart);

        titleView = (TextView)this.findViewById(R.id.title);
        titleView.setText("用电趋势");
        if (name != null && name.length()>0 && !isTotal) {
            titleView.setText(name+"用电趋势");
        }

        button1 = (Button)this.findViewById(R.id.button1);
        button2 = (Button)this.findViewById(R.id.button2);
        dateButton = (Button)this.findViewById(R.id.date_button);

        timeView = (TextView)this.findViewById(R.id.time);
        numberView = (TextView)this.findViewById(R.id.number);
        unitView = (TextView)this.findViewById(R.id.unit);

        // The default state must match avgType 1, so the hourly button is selected and the date is
        // today's in the day pattern.
        button1.setSelected(true);
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String currentTimeStr = dateformat.format(new Date());
        dateButton.setText(currentTimeStr);


        loadingView = (RelativeLayout)this.findViewById(R.id.loadingbg);
        parentScroll = (ScrollView)this.findViewById(R.id.parent_scroll);
        chartBgView = (RelativeLayout)this.findViewById(R.id.chart_bg);

        scrollView1 = (MyScrollView)this.findViewById(R.id.scroll1);
        scrollView2 = (MyHorizontalScrollView)this.findViewById(R.id.scroll2);
        chartView = (HistoryChartView)this.findViewById(R.id.chart);

        scrollView3 = (MyScrollView)this.findViewById(R.id.scroll3);
        yView = (HistoryYView)this.findViewById(R.id.chart_y);

        scrollView4 = (MyHorizontalScrollView)this.findViewById(R.id.scroll4);
        xView = (HistoryXView)this.findViewById(R.id.chart_x);

        markerView = (RelativeLayout)this.findViewById(R.id.marker);
        triangleView = (ImageView)this.findViewById(R.id.triangle);
        // Measuring with unspecified specs gives the triangle's width before any layout pass;
        // movePosition needs it to centre the triangle under a cell.
        this.triangleView.measure(0, 0);
        triangleWidth = this.triangleView.getMeasuredWidth();

        scrollView2.type = 2;
        // All four scroll views report to onScrollChanged, which is what keeps the chart and its
        // axes aligned.
        scrollView1.setScrollViewListener(this);
        scrollView2.setScrollViewListener(this);
        scrollView3.setScrollViewListener(this);
        scrollView4.setScrollViewListener(this);

        this.initScrollTouch();
        // The first request goes out only after the listeners and touch handling are in place.
        this.loadingDatas();

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SysApplication.getInstance().removeActivity(this);
    }

    /**
     * Mirrors each scroll onto its partner: 1 and 3 share the vertical offset (chart and Y axis),
     * 2 and 4 the horizontal one (chart and X axis). The mirrored scrollTo calls back here, but
     * scrolling to the same position raises no further change, so the pair settles.
     */
    public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy) {
        if(scrollView == scrollView1) {
            scrollView3.scrollTo(x, y);
        } else if (scrollView == scrollView2) {
            scrollView4.scrollTo(x, y);
        } else if (scrollView == scrollView3) {
            scrollView1.scrollTo(x, y);
        } else if (scrollView == scrollView4) {
            scrollView2.scrollTo(x, y);
        }
    }

    /**
     * The Y-axis scroller sits inside parentScroll. With more than 6 intervals the chart is taller
     * than its viewport, so touching the Y axis stops the parent intercepting and lets the axis
     * scroll, while touching the parent lets it intercept again. Both listeners return false, so
     * normal touch handling still runs.
     */
    private void initScrollTouch(){
        parentScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (row > 6) {
                    scrollView3.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        scrollView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (row > 6) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }

    public void backAction(View view) {
        this.finish();
    }

    /**
     * Switching mode resets the date to today in the new mode's pattern, because selectTimeAction,
     * getChartData and the label code all parse the text with the pattern for avgType. The tag
     * must be a numeric string, or parseInt throws.
     */
    public void buttonAction(View view) {
        if (!view.isSelected()) {
            String tag = (String)view.getTag();
            int type = Integer.parseInt(tag);
            if (type == 1) {
                button1.setSelected(true);
                button2.setSelected(false);
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                String currentTimeStr = dateformat.format(new Date());
                dateButton.setText(currentTimeStr);
            } else {
                button1.setSelected(false);
                button2.setSelected(true);
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM");
                String currentTimeStr = dateformat.format(new Date());
                dateButton.setText(currentTimeStr);
            }
            avgType = type;
            this.loadingDatas();
        }
    }

    /**
     * Opens a date picker seeded from the current button text. The dialog only appears if the text
     * matches the mode's pattern; any parse or setup exception is swallowed and nothing is shown.
     */
    public void selectTimeAction(View view) {
        String dateStr = dateButton.getText().toString();

        DateFormat dateformat = null;
        String datePattern = "";
        int selectType = 1;
        if (avgType == 1) {
            dateformat = new SimpleDateFormat("yyyy-MM-dd");
            datePattern = "yyyy-MM-dd";
            selectType = 1;
        }
        else if (avgType == 2) {
            dateformat = new SimpleDateFormat("yyyy-MM");
            datePattern = "yyyy-MM";
            selectType = 2;
        }
        final int finalSelectType = selectType;
        if (JudgeDate.isDate(dateStr, datePattern)) {
            try {
                final Calendar calendar = Calendar.getInstance();
                Date currentTime = dateformat.parse(dateStr);
                calendar.setTime(currentTime);
                View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker,null);
                final DatePick datePick = new DatePick(timepickerview, finalSelectType);
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                datePick.screenheight = dm.heightPixels;
                // Calendar.MONTH is zero-based and is passed through as is, so DatePick receives a
                // zero-based month.
                datePick.initDateTimePicker(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                new AlertDialog.Builder(this).setTitle("选择日期").setView(timepickerview)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The picked text replaces the button text and drives the reload,
                                // so it has to follow the same pattern the mode parses.
                                String time = datePick.getTime();
                                dateButton.setText(time);

                                loadingDatas();
                            }

                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } catch (Exception e) {}
        }

    }

    /**
     * Moves the selection one cell left. It scrolls the X axis only when the new cell's left edge
     * has gone off the left of the viewport. Example: XScale 100 and scrollX 500; moving to cell 4
     * gives 400, which is below 500, so the axis scrolls to 400, and scrollView2 follows through
     * onScrollChanged.
     */
    public void lastAction(View view) {
        if (selectPosition > 0) {
            selectPosition--;
            this.movePosition();

            int width = xView.getLayoutParams().width;
            float scrollWidth = scrollView4.getScrollX();
            //滑到新位置
            int scrollMax = selectPosition*xView.XScale;

            if (width>0 && scrollMax < width && scrollMax<scrollWidth) {
                scrollView4.scrollTo(scrollMax, 0);
            }
        }
    }

    /**
     * Moves the selection one cell right. If the new cell's right edge passes the viewport's right
     * edge, it scrolls so the cell becomes the seventh visible one. Example: XScale 100, viewport
     * 700 at scrollX 0, moving to cell 7 gives a right edge of 800, which exceeds 700, so it
     * scrolls to (7-6)*100 = 100. The selectPosition > 6 test keeps that offset positive.
     */
    public void nextAction(View view) {
        if (xView.XLabel != null && selectPosition < xView.XLabel.length-1) {
            //滑到新位置
            selectPosition++;
            this.movePosition();

            float scrollWidth = scrollView4.getScrollX() + scrollView4.getLayoutParams().width;
            int width = xView.getLayoutParams().width;
            //滑到新位置
            int scrollMax = (selectPosition+1)*xView.XScale;

            if (selectPosition > 6 && scrollMax > scrollWidth && scrollWidth < width) {
                scrollMax = (selectPosition-6)*xView.XScale;
                scrollView4.scrollTo(scrollMax, 0);
            }
        }
    }

    /**
     * X-axis cell buttons carry Integer tags of 100 plus their index, so subtracting 100 gives the
     * cell. A non-Integer tag would fail the cast.
     */
    public void chartItemAction(View view) {
        if (!view.isSelected()) {
            int tag = (Integer)view.getTag();
            selectPosition = tag-100;

            this.movePosition();
        }
    }

    /**
     * Highlights the cell's button by its tag, lines the marker and triangle up over the cell,
     * scrolls vertically to the cell's value and refreshes the text readout.
     */
    private void movePosition() {
        Button positionButton = (Button)xView.findViewWithTag(selectPosition+100);
        if (positionButton != null) {
            positionButton.setSelected(true);

            if (selectButton == null) {
                selectButton = (Button)xView.findViewWithTag(100);
            }
            if (selectButton != null) {
                selectButton.setSelected(false);
            }
            selectButton = positionButton;
        }

        if (markerView != null && xView != null) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)markerView.getLayoutParams();
            // The marker is placed 10 px left of the cell centre. Example: XScale 100 at cell 3
            // gives 50-10+300 = 340.
            rlParams.leftMargin = xView.XScale/2-10+selectPosition*xView.XScale;
            markerView.setLayoutParams(rlParams);
        }

        if (triangleView != null && xView != null) {
            RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)triangleView.getLayoutParams();
            // Centres the triangle in the cell. Example: XScale 100, triangleWidth 20 at cell 3
            // gives 40+300 = 340.
            rlParams.leftMargin = (xView.XScale-triangleWidth)/2+selectPosition*xView.XScale;
            triangleView.setLayoutParams(rlParams);
        }

        this.moveToCurrentY();
        this.showCurrentContentView();
    }

    /**
     * Scrolls the chart vertically so the selected value's Y pixel sits mid-viewport, clamped to
     * the chart. Example: chart 1000 high, viewport 600 and value at y 900 give 600. Since
     * 1000-600 = 400 < 600, the offset becomes 400, and the Y axis follows through
     * onScrollChanged. Nothing scrolls when YCoord returns -999.
     */
    private void moveToCurrentY() {
        //显示当前Y的位置
        if (chartView != null && chartView.Data1 != null && selectPosition >-1 && selectPosition < chartView.Data1.length) {
            float tempY1 = chartView.YCoord(chartView.Data1[selectPosition]);
            int chartHeight = chartView.getLayoutParams().height;
            int scrollHeight = scrollView1.getLayoutParams().height;
            if (tempY1 != -999) {
                int scrollTopMargin = (int)(tempY1 - scrollHeight/2);
                if (chartHeight - scrollTopMargin < scrollHeight) {
                    scrollTopMargin = chartHeight - scrollHeight;
                }
                if (scrollTopMargin < 0) {
                    scrollTopMargin = 0;
                }
                if (scrollTopMargin < chartHeight) {
                    //滑到新位置
                    scrollView1.scrollTo(0, scrollTopMargin);
                }
            }
        }
    }

    /**
     * Builds the time caption from the date text plus the selection: the hour selectPosition in
     * day mode, the day selectPosition+1 in month mode. A parse failure leaves the previous
     * caption in place.
     */
    private void showCurrentContentView() {
        String dateStr = dateButton.getText().toString();
        if (dateStr!= null && dateStr.length()>0) {
            try{
                if (avgType == 1) {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    Date currentTime = dateformat.parse(dateStr);
                    dateformat = new SimpleDateFormat("yyyy年M月d日");
                    String currentTimeStr = dateformat.format(currentTime);
                    currentTimeStr = currentTimeStr + " "+selectPosition+"点";
                    timeView.setText(currentTimeStr);
                }
                else {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM");
                    Date currentTime = dateformat.parse(dateStr);
                    dateformat = new SimpleDateFormat("yyyy年M月");
                    String currentTimeStr = dateformat.format(currentTime);
                    currentTimeStr = currentTimeStr+(selectPosition+1)+"日";
                    timeView.setText(currentTimeStr);
                }
            }catch(Exception e){}
        }

            // A value is shown only when it exists at this index and passes one of the numeric
            // checks; otherwise a placeholder is shown and the unit is hidden.
            if (chartView != null && chartView.Data1 != null && selectPosition > -1 && selectPosition < chartView.Data1.length && chartView.Data1[selectPosition] != null && chartView.Data1[selectPosition].length()>0 && (Tooles.isDouble(chartView.Data1[selectPosition]) || Tooles.isInteger(chartView.Data1[selectPosition]))) {
                float tempNumber = Float.parseFloat(chartView.Data1[selectPosition]);
                if (tempNumber == 0) {
                    numberView.setText("0");
                } else {
                    // Truncates downward to one decimal: 12.37 becomes floor(123.7)/10 = 12.3.
                    // Zero is handled separately so it reads "0" rather than "0.0".
                    tempNumber = ((float) Math.floor(tempNumber * 10)) / 10;
                    numberView.setText("" + tempNumber);
                }
                unitView.setVisibility(View.VISIBLE);
            } else {
                numberView.setText("无");
                unitView.setVisibility(View.GONE);
            }
    }

    /**
     * The loading overlay stays visible until the handler receives a reply with what 1 or 2; any
     * other reply leaves it showing.
     */
    private void loadingDatas() {
        loadingView.setVisibility(View.VISIBLE);
        this.getChartData(avgType);
    }

    /**
     * Splits the date text on '-' and sends the parts; a missing part is sent as an empty string.
     * Day mode sends channel, year, month and day; month mode drops the day. The reply comes back
     * through handler.
     */
    private void getChartData(int type) {
        String timeStr = dateButton.getText().toString();
        if (timeStr == null) {
            timeStr = "";
        }

        if (type == 1) {
            String[] temp = timeStr.split("-");
            String year = temp.length>0?temp[0]:"";
            String month = temp.length>1?temp[1]:"";
            String day = temp.length>2?temp[2]:"";
            IntefaceManager.sendPowerHour(new String[]{channel,year,month,day}, handler);
        }
        else {
            String[] temp = timeStr.split("-");
            String year = temp.length>0?temp[0]:"";
            String month = temp.length>1?temp[1]:"";
            IntefaceManager.sendPowerDay(new String[]{channel,year,month},handler);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity and handleMessage runs there. Both reply codes are handled the same
     * way: the MyChartData is read from the "Data" extra and the chart is rebuilt.
     */
    private Handler handler = new Handler(){

        public void handleMessage(Message msg) {

            MyChartData data = null;
            switch (msg.what) {
                case 1:
                    Bundle bl1 = msg.getData();
                    data = (MyChartData)bl1.getSerializable("Data");
                    PowerChartActivity.this.refreshLineChartView(data);
                    PowerChartActivity.this.loadingView.setVisibility(View.GONE);
                    break;
                case 2:
                    Bundle bl2 = msg.getData();
                    data = (MyChartData)bl2.getSerializable("Data");
                    PowerChartActivity.this.refreshLineChartView(data);
                    PowerChartActivity.this.loadingView.setVisibility(View.GONE);
                    break;

            }
        }

    };

    /**
     * Rebuilds the whole chart from a reply. It computes Y labels in six equal steps, builds X
     * labels for the mode, sizes every view from the screen width and then passes the data and
     * labels to the three chart views. The selection is reset to the first cell.
     */
    private void refreshLineChartView(MyChartData data) {
        selectButton = null;
        selectPosition = 0;
        String[] datas;
        int min = 0, max = 6;
        int vertical = 1;
        row = 6;
        if (data != null) {
            min = data.getMin();
            max = data.getMax();
            datas = data.getDatas();
            // Without a range the step stays 1, and the check below then widens max to 6, giving
            // labels 0 to 6.
            if (min == 0 && max == 0) {
                vertical = 1;
            } else {
                // The axis always starts at 0 unless the data goes negative.
                if (min < 0) {
                    min = (int) Math.floor(min);
                } else {
                    min = 0;
                }
                if (max == 0) {
                    max = 0;
                } else {
                    max = (int) Math.ceil(max);
                }
                // Rounds the range up to the next multiple of row. Example: min 0 and max 20 give
                // 20 % 6 = 2, so max = 3*6+6+0 = 24 and the step is 4, for labels 0, 4, ..., 24.
                // When the data is null the defaults min 0, max 6 and step 1 give the same seven
                // labels for 0 to 6.
                if ((max - min) % row != 0) {
                    max = ((max - min) / row) * row + row + min;
                }
                vertical = (max - min) / row;
            }

            if (max - min < row * vertical) {
                max = row * vertical + min;
            }

        } else {
            datas = null;
        }

        String[] yLabel = new String[(max - min) / vertical + 1];
        for (int i = 0; i < yLabel.length; i++) {
            yLabel[i] = "" + (vertical * i + min);
        }

        int number = yLabel.length - 1;
        // row is updated to the actual interval count, which the touch listeners read.
        row = number;

        String[] xLabel = null;
        if (avgType == 1) {
            xLabel = new String[24];
            for (int i = 0; i < 24; i++) {
                xLabel[i] = i + "点";
            }
        } else {
            // Month mode uses the real number of days in the month from the date text, falling
            // back to 31 if it cannot be parsed.
            int MaxDay = 31;
            String monthStr = dateButton.getText().toString();
            if (monthStr != null && monthStr.length() > 0) {
                try {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM");
                    Date currentTime = dateformat.parse(monthStr);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(currentTime);
                    MaxDay = Tooles.getMaxDayByYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                } catch (Exception e) {
                }
            }

            xLabel = new String[MaxDay];
            for (int i = 0; i < MaxDay; i++) {
                if (monthStr != null && monthStr.length() > 0) {
                    // Pads the day to two digits so Tooles.getWeekWith receives a full
                    // "yyyy-MM-dd" string.
                    String tempDay = "" + (i + 1);
                    if (tempDay.length() == 1) {
                        tempDay = "0" + tempDay;
                    }
                    xLabel[i] = Tooles.getWeekWith(monthStr + "-" + tempDay);
                } else {
                    xLabel[i] = (i + 1) + "号";
                }
            }
        }

        int cellWidth = 0;
        int cellHeight = 0;
        int screenWidth = 0;
        int viewSpaceHeight = 0;

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The 80 px reserved here is the Y-axis column width set on scrollView3 and yView and used
        // as scrollView4's left margin. Dividing the rest by 7 shows seven cells at a time, which
        // nextAction's offset of 6 relies on.
        screenWidth = dm.widthPixels - 20 - 80;
        cellWidth = screenWidth/7;
        viewSpaceHeight = 70;
        // Example: a 1080 px display gives screenWidth 980 and cellWidth 140, so the viewport is
        // 140*18/4+70 = 700 high.
        cellHeight = cellWidth*18/4+viewSpaceHeight;

        ViewGroup.LayoutParams rlParams = chartBgView.getLayoutParams();
        rlParams.height = cellHeight;
        chartBgView.setLayoutParams(rlParams);

        rlParams = scrollView1.getLayoutParams();
        rlParams.width = screenWidth;
        rlParams.height = cellHeight;
        scrollView1.setLayoutParams(rlParams);

        rlParams = scrollView2.getLayoutParams();
        rlParams.width = screenWidth;
        rlParams.height = cellHeight;
        scrollView2.setLayoutParams(rlParams);

        int chartViewWidth = xLabel.length * cellWidth;
        // Each Y interval is three quarters of a cell width tall. With 6 intervals and cellWidth
        // 140 this is 6*105+70 = 700, exactly the viewport height, so the chart only scrolls
        // vertically when row exceeds 6.
        int chartViewHeight = (number * 3 * cellWidth / 4)+viewSpaceHeight;

        rlParams = chartView.getLayoutParams();
        rlParams.width = chartViewWidth;
        rlParams.height = chartViewHeight;
        // number is set on the chart and Y views alongside their new sizes, and their setInfo
        // calls follow later.
        chartView.number = number;
        chartView.setLayoutParams(rlParams);

        rlParams = markerView.getLayoutParams();
        rlParams.height = chartViewHeight;
        markerView.setLayoutParams(rlParams);

        rlParams = scrollView3.getLayoutParams();
        rlParams.width = 80;
        rlParams.height = cellHeight;
        scrollView3.setLayoutParams(rlParams);

        rlParams = yView.getLayoutParams();
        rlParams.width = 80;
        rlParams.height = chartViewHeight;
        yView.number = number;
        yView.setLayoutParams(rlParams);

        rlParams = scrollView4.getLayoutParams();
        rlParams.width = screenWidth;
        scrollView4.setLayoutParams(rlParams);

        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams)scrollView4.getLayoutParams();
        marginParams.leftMargin = 80;
        scrollView4.setLayoutParams(marginParams);

        rlParams = xView.getLayoutParams();
        rlParams.width = chartViewWidth;
        xView.setLayoutParams(rlParams);

        // Data1 must be assigned before setInfo and before the moveToCurrentY and
        // showCurrentContentView calls, which all read it. The max passed to the chart is the raw
        // data maximum, not the rounded axis top.
        chartView.Data1 = datas;
        int maxValue = 0;
        if (data != null) {
            maxValue = data.getMax();
        }
        chartView.setInfo(yLabel, 0, xLabel.length, maxValue);
        yView.setInfo(yLabel);
        xView.setInfo(xLabel, xLabel.length);

        final Handler handler = new Handler();
        // Runs after a 100 ms delay, once the resized views have had time to lay out. It scrolls
        // the Y axis to the bottom and the X axis to the left start (the chart follows through
        // onScrollChanged), puts the marker and triangle on cell 0, and then moveToCurrentY
        // replaces the bottom scroll with one centred on the first value.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView3.fullScroll(View.FOCUS_DOWN);
                scrollView4.fullScroll(View.FOCUS_LEFT);

                RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams)markerView.getLayoutParams();
                rlParams.leftMargin = xView.XScale/2-10;
                markerView.setLayoutParams(rlParams);

                rlParams = (RelativeLayout.LayoutParams)triangleView.getLayoutParams();
                rlParams.leftMargin = (xView.XScale-triangleWidth)/2;
                triangleView.setLayoutParams(rlParams);

                moveToCurrentY();
            }
        }, 100);

        // Updates the caption and value for cell 0 right away, without waiting for the delayed
        // layout work.
        this.showCurrentContentView();
    }

}

/*
 * Builds legend rows for a pie chart from the public dataSet and valueSum fields, which the caller
 * sets before the list is drawn. Each row shows the slice colour, its label, its value with a unit
 * suffix, and its share of valueSum rounded to one decimal. The typeface given at construction is
 * applied once per inflated row. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.brirodex.activity.R;
import com.brirodex.view.CircularView;

public class ChartAdapter extends BaseAdapter {

    /**
     * When this is null getCount returns zero; getView uses it without a check because it only
     * runs for counted rows.
     */
    public PieDataSet dataSet;
    /**
     * Denominator for the percentages; it is not derived from dataSet here, so the caller keeps it
     * in step with the entries.
     */
    public float valueSum;
    private Typeface mTfLight;
    private LayoutInflater layoutInflater;

    public ChartAdapter(Context c, Typeface tf) {
        mTfLight = tf;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        if(dataSet!=null && dataSet.getValues()!=null){
            return dataSet.getValues().size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.chart_cell, null);
            holder.itemView = (RelativeLayout)view.findViewById(R.id.cell_item);
            holder.colorView = (CircularView)view.findViewById(R.id.cell_color);
            holder.nameView = (TextView)view.findViewById(R.id.cell_name);
            holder.numberView = (TextView)view.findViewById(R.id.cell_number);
            holder.percentageView = (TextView)view.findViewById(R.id.cell_percentage);
            holder.lineView = view.findViewById(R.id.cell_line);
            // The typeface is set only on newly inflated rows; recycled rows already carry it.
            holder.nameView.setTypeface(mTfLight);
            holder.numberView.setTypeface(mTfLight);
            holder.percentageView.setTypeface(mTfLight);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PieEntry pe = dataSet.getValues().get(i);
        // Colours wrap by modulo, so with 3 colours the entry at index 4 uses colour 1.
        int color = dataSet.getColor(i%dataSet.getColors().size());
        String name = pe.getLabel();

        String numberText = "0度";
        // Zero and negative values both show as "0" with the unit.
        if(pe.getValue()>0){
           numberText = pe.getValue()+"度";
        }

        String percentageText = "0%";
        if(pe.getValue()>0 && valueSum>0){
            // Example: value 1 of a total of 3 gives 33.333…, which rounds to 33.3 and shows as
            // "33.3%"; value 5 of 10 gives 50.0, and the replace below turns it into "50%".
            float percentage = pe.getValue()/valueSum*100f;
            // 保留一位小数
            Float n = Float.valueOf(Math.round(percentage * 10.0f) / 10.0f);
            percentageText = n+"%";
            // With one decimal, ".0" only appears as a zero fraction, so "100.0%" becomes "100%"
            // and a share that rounds to 0.0 shows as "0%".
            percentageText = percentageText.replace(".0", "");
        }

        holder.colorView.setBackgroundColor(color);
        holder.nameView.setText(name);
        holder.numberView.setText(numberText);
        holder.percentageView.setText(percentageText);
        holder.itemView.setTag(i);
        // The divider line is shown on even positions only.
        if(i%2==0){
            holder.lineView.setVisibility(View.VISIBLE);
        }else{
            holder.lineView.setVisibility(View.GONE);
        }

        return view;
    }

    // 内部类
    class ViewHolder {
        private RelativeLayout itemView;
        private CircularView colorView;
        private TextView nameView;
        private TextView numberView;
        private TextView percentageView;
        private View lineView;
    }

}

/*
 * Binds each string of the hosting AlarmSettingActivity's datas array to one inflated row, with an
 * image button whose selected state comes from the activity's selectDatas map. The adapter keeps
 * no list of its own. Count, items and rows reflect the activity's fields at the moment the list
 * asks for them, and rows are recycled through a ViewHolder kept in the view tag.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirodex.activity.AlarmSettingActivity;
import com.brirodex.activity.R;

public class AlarmSettingAdapter extends BaseAdapter {

    private AlarmSettingActivity context;
    private LayoutInflater layoutInflater;

    public AlarmSettingAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
        // The cast requires the context to be an AlarmSettingActivity; any other context throws
        // ClassCastException here.
        context = (AlarmSettingActivity)c;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of an exception.
        if(context.datas!=null){
            return context.datas.length;
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if(context.datas!=null){
            return context.datas[i];
        }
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
            view = layoutInflater.inflate(R.layout.alarmsetting_cell, null);
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.checkView = (ImageButton) view.findViewById(R.id.check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(context.datas[i]);
        // Keys are 1-based position strings, so row 0 is looked up as "1"; the button is selected
        // only when that key is absent from selectDatas.
        if(context.selectDatas.containsKey(""+(i+1))){
            holder.checkView.setSelected(false);
        }
        else{
            holder.checkView.setSelected(true);
        }
        // The row index is stored on the button so that code reading the tag can tell which row it
        // belongs to.
        holder.checkView.setTag(i);
        return view;
    }

    // 内部类
    class ViewHolder {
        private TextView textView;
        private ImageButton checkView;
    }

}

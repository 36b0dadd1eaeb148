/*
 * Lists the strings in the hosting CycleActivity's datas array. Each row's check image is selected
 * when the activity's checkDatas map holds 1 for that text. The adapter keeps no data of its own
 * and reads the activity's fields on every call, recycling rows through a ViewHolder in the view
 * tag.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodex.activity.CycleActivity;
import com.brirodex.activity.R;

public class CycleAdapter extends BaseAdapter {

    private CycleActivity context;
    private LayoutInflater layoutInflater;

    public CycleAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
        // Requires a CycleActivity context; any other context fails the cast.
        context = (CycleActivity)c;
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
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
            view = layoutInflater.inflate(R.layout.cycle_cell, null);
            holder.itemView = (LinearLayout) view.findViewById(R.id.itemselect);
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.checkView = (ImageView) view.findViewById(R.id.check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null entry leaves the recycled row's previous text, check state and tag in place.
        String text = context.datas[i];
        if(text!=null){
            holder.textView.setText(text);
            // The Integer is unboxed, so every non-null text needs an entry in checkDatas or this
            // throws NullPointerException; any value other than 1 shows as unchecked.
            int value = context.checkDatas.get(text);
            if(value==1){
                holder.checkView.setSelected(true);
            }
            else{
               holder.checkView.setSelected(false);
            }
            // The row index is stored on the item layout so that a tap handler reading the tag can
            // map it back to its position.
            holder.itemView.setTag(i);
        }
        return view;
    }

    // 内部类
    class ViewHolder {
        private LinearLayout itemView;
        private TextView textView;
        private ImageView checkView;
    }

}

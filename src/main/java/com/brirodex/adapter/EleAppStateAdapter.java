/*
 * Lists state records from StaticDatas.alarmData, filtered by the text shown in the activity's
 * screenTextView. An empty filter or "全部" shows every state record; any other text keeps only
 * records whose info contains it. getCount rebuilds the filtered list into the datas field, and
 * getView indexes that same list, so binding depends on getCount having run since the filter or
 * data last changed. Rows alternate background colours, split the record datetime into date and
 * time, and show a check when the record's autoid is in the activity's curSelectDatas map.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodex.activity.EleAppStateActivity;
import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.AlarmRecData;

import java.util.ArrayList;
import java.util.List;

public class EleAppStateAdapter extends BaseAdapter {

    private EleAppStateActivity context;
    private LayoutInflater layoutInflater;
    /**
     * Filtered snapshot rebuilt by each getCount call; it stays null until getCount runs with
     * alarmData present.
     */
    private List<AlarmRecData> datas;

    public EleAppStateAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
        context = (EleAppStateActivity)c;
    }

    @Override
    public int getCount() {
        if(StaticDatas.alarmData != null) {
            // The filter is read from the activity's text view on every count, so changing that
            // text and redrawing the list refilters it.
            String node = context.screenTextView.getText().toString();
            if (node == null || node.length() == 0 || node.equals("全部")) {
                datas = StaticDatas.alarmData.getStateDatas();
            } else {
                List<AlarmRecData> tmpDatas = new ArrayList<AlarmRecData>();
                // A plain substring match: filter "2" keeps any record whose info contains "2",
                // and records with null info are dropped whenever a filter is active.
                for (AlarmRecData tmpRec : StaticDatas.alarmData.getStateDatas()) {
                    String info = tmpRec.getInfo();
                    if (info != null && info.contains(node)) {
                        tmpDatas.add(tmpRec);
                    }
                }
                datas = tmpDatas;
            }
            return datas.size();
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
            view = layoutInflater.inflate(R.layout.state_cell, null);
            holder.itemView = (RelativeLayout)view.findViewById(R.id.state_item);
            holder.nodeView = (TextView)view.findViewById(R.id.state_node);
            holder.infoView = (TextView)view.findViewById(R.id.state_info);
            holder.dateView = (TextView)view.findViewById(R.id.state_date);
            holder.timeView = (TextView)view.findViewById(R.id.state_time);
            holder.checkView = (ImageView) view.findViewById(R.id.state_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Even positions use cell_bg2 and odd positions use cell_bg1, so the rows are striped in
        // whatever order the filtered records appear.
        if(i%2==0){
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.cell_bg2));
        }
        else{
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.cell_bg1));
        }

        AlarmRecData data = datas.get(i);
        if(data!=null){
            // Splits on single spaces. "date time" fills both fields. With more parts, each later
            // part overwrites the time, so the last one wins. With no space only the date is set,
            // and the time keeps the recycled row's old text.
            String[] tmps = data.getDatetime().split(" ");
            for(int n=0;n<tmps.length;n++){
                if(n==0){
                    holder.dateView.setText(tmps[n]);
                }
                else{
                    holder.timeView.setText(tmps[n]);
                }
            }
            holder.nodeView.setText(data.getNode());
            holder.infoView.setText(data.getInfo());

            // Selection is keyed by autoid; any non-null entry for the record marks it checked.
            AlarmRecData selectRec = context.curSelectDatas.get(data.getAutoid());
            if(selectRec!=null){
                holder.checkView.setSelected(true);
            }
            else{
                holder.checkView.setSelected(false);
            }
            // The record itself becomes the row tag, so the record is reachable from the row view.
            holder.itemView.setTag(data);
        }
        return view;
    }

    // 内部类
    class ViewHolder {
        private RelativeLayout itemView;
        private TextView nodeView;
        private TextView infoView;
        private TextView dateView;
        private TextView timeView;
        private ImageView checkView;
    }

}

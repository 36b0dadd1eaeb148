/*
 * Renders channel rows from the public datas list: each ChannelData supplies an icon, a title and,
 * for ordinary channels, its name coloured by isOc. Info ids "-1", "-2" and "-3" mark special
 * entries with fixed icons; these use the name as title and hide the node text. Any other id gets
 * the generic title and an icon picked by keywords found in the name. The delete control is
 * visible only while the main activity's edit button is selected, and both the row and the delete
 * control carry the ChannelData as their tag.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ControlMenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Set by the caller; null gives an empty list. A null entry returns the row unchanged, still
     * showing whatever the recycled view last held.
     */
    public List<ChannelData> datas;

    public ControlMenuAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
        context = c;
    }

    @Override
    public int getCount() {
        if(datas!=null){
            return datas.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int i) {
        // Item lookup returns nothing; the ChannelData for a row is reachable through its item
        // view and delete button tags.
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
            view = layoutInflater.inflate(R.layout.pagemenu_cell, null);
            holder.itemView = (LinearLayout) view.findViewById(R.id.menu_cell);
            holder.iconView = (ImageView) view.findViewById(R.id.menu_icon);
            holder.nameView = (TextView) view.findViewById(R.id.menu_name);
            holder.nodeView = (TextView) view.findViewById(R.id.menu_node);
            holder.deleteButton = (RelativeLayout) view.findViewById(R.id.menu_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChannelData channelData = datas.get(i);
        if(channelData!=null){
            String infoId = channelData.getInfoId();
            String node = channelData.getName();
            boolean isOc = channelData.isOc();

            holder.iconView.setImageResource(getImageBg(infoId,node));
            holder.nameView.setText(getName(infoId,node));
            // Special ids clear and hide the node line, so a recycled row cannot keep a name left
            // by an ordinary channel.
            if(infoId!=null && (infoId.equals("-1") || infoId.equals("-2") || infoId.equals("-3"))){
                holder.nodeView.setText("");
                holder.nodeView.setVisibility(View.GONE);
            }
            else{
                // The text is replaced only when it differs from the name; a null name always
                // takes the setText path.
                String shownNode = holder.nodeView.getText().toString();
                if(shownNode==null || node==null || !shownNode.equals(node)){
                    holder.nodeView.setText(node);
                }
                // One fully opaque colour when isOc is true and another when it is false, set on
                // every bind so recycled rows never keep a stale colour.
                int textColor = 0xFF83F530;
                if(!isOc){
                    textColor = 0xFFE40000;
                }
                holder.nodeView.setTextColor(textColor);
                holder.nodeView.setVisibility(View.VISIBLE);
            }

            // Reads shared static state at bind time, so a change of edit mode shows only after
            // the list is redrawn.
            if(StaticDatas.mainActivity!=null && StaticDatas.mainActivity.editButton.isSelected()){
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            else{
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.deleteButton.setTag(channelData);
            holder.itemView.setTag(channelData);
        }
        return view;
    }

    /**
     * A null id falls back to the default icon control_bg9.
     */
    private int getImageBg(String infoId, String node){
        if(infoId!=null){
            if(infoId.equals("-1")){
                return R.drawable.control_icon2;
            }
            else if(infoId.equals("-2")){
                return R.drawable.control_icon3;
            }
            else if(infoId.equals("-3")){
                return R.drawable.control_icon4;
            }
            else{
                return getChannelIcon(node);
            }
        }
        return R.drawable.control_bg9;
    }

    /**
     * Rebuilds the keyword-to-drawable map and the ordered keyword list on every call. Every key
     * in the list also has a map entry, so the unboxing cast below never receives null.
     */
    private int getChannelIcon(String text){
        HashMap hashMap = new HashMap();
        List<String> arrayList = new ArrayList<String>();
        hashMap.put("总路", R.drawable.control_bg4);
        hashMap.put("客厅", R.drawable.control_bg5);
        hashMap.put("主卧", R.drawable.control_bg1);
        hashMap.put("主房", R.drawable.control_bg1);
        hashMap.put("客卧", R.drawable.control_bg6);
        hashMap.put("次卧", R.drawable.control_bg6);
        hashMap.put("客房", R.drawable.control_bg7);
        hashMap.put("厨房", R.drawable.control_bg2);
        hashMap.put("餐厅", R.drawable.control_bg3);
        hashMap.put("主卫", R.drawable.control_bg8);
        hashMap.put("客卫", R.drawable.control_bg8);
        hashMap.put("厅", R.drawable.control_bg5);
        hashMap.put("卧", R.drawable.control_bg1);
        hashMap.put("厨", R.drawable.control_bg2);
        hashMap.put("房", R.drawable.control_bg7);
        hashMap.put("餐", R.drawable.control_bg3);
        hashMap.put("卫", R.drawable.control_bg8);
        hashMap.put("空调", R.drawable.control_bg10);
        hashMap.put("照明", R.drawable.control_bg11);
        hashMap.put("灯", R.drawable.control_bg11);
        // Multi-character keywords come before the single-character ones they contain, so "主卧空调"
        // matches "主卧" and gets control_bg1, not the icon for "卧" or "空调".
        arrayList.add("总路");
        arrayList.add("客厅");
        arrayList.add("主卧");
        arrayList.add("主房");
        arrayList.add("客卧");
        arrayList.add("次卧");
        arrayList.add("客房");
        arrayList.add("厨房");
        arrayList.add("餐厅");
        arrayList.add("主卫");
        arrayList.add("客卫");
        arrayList.add("厅");
        arrayList.add("卧");
        arrayList.add("房");
        arrayList.add("厨");
        arrayList.add("餐");
        arrayList.add("卫");
        arrayList.add("空调");
        arrayList.add("照明");
        arrayList.add("灯");

        // first keyword in list order that the name contains wins
        if(text != null && text.length() > 0) {
            Iterator iterator = arrayList.iterator();
            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                if(text.contains(key)) {
                    return (int)hashMap.get(key);
                }
            }
        }

        // A null name, an empty name or no keyword match all give the default icon.
        return R.drawable.control_bg9;
    }

    /**
     * Only the three special ids use the channel name as title; every other id, including null,
     * gets the same fixed title.
     */
    private String getName(String infoId, String node){
        if(infoId!=null){
            if(infoId.equals("-1")){
                return node;
            }
            else if(infoId.equals("-2")){
                return node;
            }
            else if(infoId.equals("-3")){
                return node;
            }
            else{
                return "保护开关";
            }
        }
        return "保护开关";
    }

    // 内部类
    class ViewHolder {
        private LinearLayout itemView;
        private ImageView iconView;
        private TextView nameView;
        private TextView nodeView;
        private RelativeLayout deleteButton;
    }

}

/*
 * Lists the devices in StaticDatas.userDevices, showing each one's name and login id in text
 * columns whose width is set by the constructor. The device whose login id matches
 * StaticDatas.deviceData, compared case-insensitively, gets a visible check mark. Its id also gets
 * a status suffix: online, or a short failure reason chosen by keywords in the device's fail
 * message. All data is read from shared static state at bind time, so the list reflects changes
 * only when it is redrawn.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;

public class DevicesAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * The width is applied as the layout width of both the name and id columns of every row.
     */
    public DevicesAdapter(Context c, int width) {
        textWidth = width;
        layoutInflater = LayoutInflater.from(c);
    }

    /**
     * Field initializers run before the constructor body, so the constructor's width always
     * replaces this 200.
     */
    public int textWidth = 200;

    @Override
    public int getCount() {
        // No null check here: userDevices must be non-null whenever the list asks for its count.
        return StaticDatas.userDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return StaticDatas.userDevices.get(i);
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
            view = layoutInflater.inflate(R.layout.devices_cell, null);
            holder.checkView = (TextView) view.findViewById(R.id.elebox_check);
            holder.nameView = (TextView) view.findViewById(R.id.elebox_name);
            holder.textView = (TextView) view.findViewById(R.id.elebox_text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Widths are applied on every bind, not only on inflation, so a changed textWidth also
        // reaches recycled rows.
        ViewGroup.LayoutParams layoutParams1 = holder.nameView.getLayoutParams();
        layoutParams1.width = textWidth;
        holder.nameView.setLayoutParams(layoutParams1);
        ViewGroup.LayoutParams layoutParams2 = holder.textView.getLayoutParams();
        layoutParams2.width = textWidth;
        holder.textView.setLayoutParams(layoutParams2);

        DeviceData deviceData = StaticDatas.userDevices.get(i);
        if(deviceData!=null){
            String eleboxId = deviceData.getLoginId();
            boolean isChecked = false;
            // Both ids are uppercased, so "ab12" and "AB12" count as the same device; a null or
            // empty id never matches.
            if (StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null &&
                    eleboxId != null && eleboxId.length() > 0 &&
                    eleboxId.toUpperCase().equals(StaticDatas.deviceData.getLoginId().toUpperCase())) {
                isChecked = true;
            }
            if(isChecked){
                holder.checkView.setVisibility(View.VISIBLE);

                String tmpText = "";
                // The message is examined only when the selected device is offline. Keywords are
                // tested in order and the first hit wins, so a message containing both "网络" and
                // "不在线" gets the no-network text. An offline device with a null or empty message
                // gets no suffix.
                if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()==false){
                    String failMessage = StaticDatas.deviceData.getFailMessage();
                    if(failMessage!=null && failMessage.length()>0){
                        if(failMessage.indexOf("密码错误")!=-1){
                            tmpText = "(连接失败，密码有误)";
                        }
                        else if(failMessage.indexOf("网络")!=-1){
                            tmpText = "(连接失败，无网络)";
                        }
                        else if(failMessage.indexOf("未注册")!=-1) {
                            tmpText = "(连接失败，设备未注册)";
                        }
                        else if(failMessage.indexOf("不在线")!=-1) {
                            tmpText = "(不在线)";
                        }
                        else if(failMessage.indexOf("局域网在线")!=-1) {
                            tmpText = "(局域网在线)";
                        }
                        else{
                            tmpText = "(连接失败)";
                        }
                    }
                }
                else if(StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()==true){
                    tmpText = "(在线)";
                }
                eleboxId = eleboxId + tmpText;

            }
            else{
                // INVISIBLE keeps the check mark's space, so unchecked rows lay out the same as
                // the checked one.
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            holder.nameView.setText(deviceData.getName());
            // For the matched device this is the id with its status suffix appended.
            holder.textView.setText(eleboxId);
        }
        return view;
    }

    // 内部类
    class ViewHolder {
        private TextView nameView;
        private TextView checkView;
        private TextView textView;
    }
}

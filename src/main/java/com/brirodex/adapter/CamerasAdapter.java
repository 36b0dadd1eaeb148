/*
 * Shows a fixed list of six camera-type labels and marks with a visible check image the one row
 * whose 1-based position equals the camera type returned by Tooles.getCameraType. Rows are
 * recycled through a ViewHolder stored in the view tag.
 */
package com.brirodex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.toole.Tooles;

public class CamerasAdapter extends BaseAdapter {
    private Context context;
    /**
     * Order matters: a row's position plus one is the value compared against the stored camera
     * type.
     */
    private String[] datas = new String[]{"海康威视摄像机", "360智能摄像机", "小蚁智能摄像机", "智能云摄像机", "大华摄像机", "Eyizco摄像机"};
    private LayoutInflater layoutInflater;

    public CamerasAdapter(Context c) {
        context = c;
        layoutInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return datas.length;
    }

    @Override
    public Object getItem(int i) {
        return datas[i];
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
            view = layoutInflater.inflate(R.layout.cameras_cell, null);
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.checkView = (ImageView) view.findViewById(R.id.check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(datas[i]);

        // The stored type is read again for every row bound, so a changed type shows once the list
        // is redrawn; for example, a stored "3" checks the third label, at index 2.
        String cameraType = Tooles.getCameraType(context);
        if(cameraType!=null && cameraType.length()>0 && cameraType.equals(""+(i+1))){
            holder.checkView.setVisibility(View.VISIBLE);
        }
        else{
            // GONE rather than INVISIBLE, so unchecked rows give up the check image's space; a
            // null or empty stored type leaves every row unchecked.
            holder.checkView.setVisibility(View.GONE);
        }
        return view;
    }

    // 内部类
    class ViewHolder {
        private TextView textView;
        private ImageView checkView;
    }

}

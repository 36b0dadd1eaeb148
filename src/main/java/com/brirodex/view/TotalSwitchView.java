/*
 * Shows a dialog that lists the channels in the shared real-time data. Tapping a row closes the
 * dialog and passes that channel to the owning activity's sendLeak. Builder.create inflates the
 * layout, attaches the adapter and the click handler, and sizes the window from the screen width.
 */
package com.brirodex.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brirodex.activity.LeakActivity;
import com.brirodex.activity.R;
import com.brirodex.adapter.TotalSwitchAdapter;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;

public class TotalSwitchView extends Dialog
{
    public TotalSwitchView(Context context, int theme)
    {
        super(context, theme);
    }

    public TotalSwitchView(Context context)
    {
        super(context);
    }

    public static class Builder
    {
        /**
         * Typed as LeakActivity because the click handler calls sendLeak on it.
         */
        private LeakActivity context;

        public Builder(LeakActivity context)
        {
            this.context = context;
        }

        public TotalSwitchView create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TotalSwitchView dialog = new TotalSwitchView(context, R.style.Dialog);
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.totalswitch, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ListView listView = (ListView) layout.findViewById(R.id.list);
            TotalSwitchAdapter adapter = new TotalSwitchAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id)
                {
                    dialog.dismiss();
                    // The position is checked against the current list size, so a row beyond the
                    // list only closes the dialog.
                    if(position < StaticDatas.realTimeData.getTotalRoadDatas().size())
                    {
                        ChannelData channelData = StaticDatas.realTimeData.getTotalRoadDatas().get(position);
                        context.sendLeak(channelData);
                    }
                }
            });

            dialog.setContentView(layout);
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Both dimensions are derived from the screen width, which keeps the dialog's
            // proportions fixed. A 1080 px wide screen, for example, gives 750 x 690.
            int widthChoose = dm.widthPixels * 500 / 720;
            int heightChoose = dm.widthPixels * 460 / 720;
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = widthChoose;
            layoutParams.height = heightChoose;
            dialog.getWindow().setAttributes(layoutParams);
            return dialog;
        }
    }
}

/*
 * Builds a dropdown of choices anchored under a view and writes the chosen string into a given
 * TextView. The constructor fills the option list according to type: channel names from the shared
 * account data, years, months, days up to maxDay, or period names. It then builds the popup once.
 * show() toggles the popup open or closed. Picking a row sets the text, notifies the optional
 * listener and closes the popup. When an icon is supplied, it switches between two drawables to
 * mark the open and closed states.
 */
package com.brirodex.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirodex.activity.R;
import com.brirodex.adapter.OptionsAdapter;
import com.brirodex.common.StaticDatas;

import java.util.ArrayList;
import java.util.List;

public class SelectPopupWindow
{
    private View parent;
    private List<String> datas;
    private Context context = null;
    private PopupWindow muenpopup;
    private PopupListener popupListener = null;

    private TextView textView;
    private ImageView iconView;

    /**
     * Any value outside 1 to 5 leaves the option list empty.
     */
    private int type; //1通道 2年 3月 4日 5时间

    /**
     * Used only for type 4. Constructors that don't take it leave it at 0, which produces no day
     * entries.
     */
    private int maxDay;

    public SelectPopupWindow(Context context, View parent, TextView textView,  int type, int maxDay)
    {
        this.context = context;
        this.parent = parent;
        this.textView = textView;
        this.type = type;
        this.maxDay = maxDay;

        initMuenPopupMenu();
    }

    public SelectPopupWindow(Context context, View parent, TextView textView,  int type)
    {
        this.context = context;
        this.parent = parent;
        this.textView = textView;
        this.type = type;

        initMuenPopupMenu();
    }

    public SelectPopupWindow(Context context, View parent, TextView textView, ImageView icon, int type)
    {
        this.context = context;
        this.parent = parent;
        this.textView = textView;
        this.iconView = icon;
        this.type = type;

        initMuenPopupMenu();
    }

    /**
     * initDatas has to run before the adapter is created, because the adapter and the click
     * handler both index this same list.
     */
    private void initMuenPopupMenu()
    {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.options, null);

        ListView listView1 = (ListView) popupView.findViewById(R.id.list);
        listView1.setOnItemClickListener(itemClickListener);

        initDatas();
        listView1.setAdapter(new OptionsAdapter(context, datas));

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The popup is scaled from a 720 x 1280 reference. A 1080 x 1920 screen, for example,
        // gives a 345 x 675 popup.
        int widthMuen = screenWidth * 230 / 720;
        int heightMuen = screenHeight * 450 / 1280;

        muenpopup = new PopupWindow(popupView, widthMuen, heightMuen, true);
        muenpopup.setOutsideTouchable(true);
        muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.part_32));
        // Taps outside the popup close it without going through show() or the item click, so the
        // icon is reset here as well.
        muenpopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if(iconView != null)
                    iconView.setImageResource(R.drawable.chart_accessory1);
            }
        });
    }

    private void initDatas()
    {
        datas = new ArrayList<String>();
        // When the shared account data is null, the list stays empty.
        if(type == 1 && StaticDatas.accountData != null)
        {
            for (int i = 0; i < StaticDatas.accountData.getDatas().size(); i++)
            {
                datas.add(StaticDatas.accountData.getDatas().get(i));
            }
        }
        else if(type == 2)
        {
            // The year is taken in the GMT+8 zone. Current year N yields two entries: N-1 and N.
            Time time = new Time("GMT+8");
            time.setToNow();
            int year = time.year;
            for (int i = year-1; i < year+1; i++)
            {
                datas.add(i + "");
            }
        }
        else if(type == 3)
        {
            for (int i = 1; i < 13; i++)
            {
                datas.add(i + "月");
            }
        }
        else if(type == 4)
        {
            // Yields days 1 through maxDay inclusive, and nothing when maxDay is 0 or less.
            for (int i = 1; i <= maxDay; i++)
            {
                datas.add(i + "日");
            }
        }
        else if(type == 5)
        {
            datas.add("本月");
            datas.add("上月");
            datas.add("本年度");
        }
    }

    /**
     * position indexes datas directly, and the adapter was built over that same list.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The text is set before the listener runs, so the listener reads the new value.
            textView.setText(datas.get(position));
            if (popupListener != null)
                popupListener.onPopupClick(textView);
            if(iconView != null)
                iconView.setImageResource(R.drawable.chart_accessory1);
            muenpopup.dismiss();
        }
    };

    public void show()
    {
        if (muenpopup != null)
        {
            // A second call while the popup is open closes it instead of showing it again.
            if (muenpopup.isShowing())
            {
                if(iconView != null)
                    iconView.setImageResource(R.drawable.chart_accessory1);
                muenpopup.dismiss();
            }
            else
            {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                // Right-aligns the popup with the anchor. For example, an anchor 300 px wide and a
                // popup 230 px wide give x = 70. A TextView anchor is shifted 5 px further right.
                int x = parent.getWidth() - muenpopup.getWidth();
                if(parent instanceof TextView) {
                    x = x + 5;
                }

                if(iconView != null)
                    iconView.setImageResource(R.drawable.chart_accessory2);
                // The -3 y offset makes the popup overlap the anchor's bottom edge by 3 px.
                muenpopup.showAsDropDown(parent, x, -3);
            }
        }
    }

    public void setPopupListener(PopupListener listener)
    {
        popupListener = listener;
    }

    /**
     * Called after a row is picked, receiving the TextView that now shows the chosen value.
     */
    public interface PopupListener
    {

        public void onPopupClick(TextView textView);
    }
}

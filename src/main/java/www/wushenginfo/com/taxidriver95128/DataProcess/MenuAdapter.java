/*
 * Supplies the rows of a menu list. Each row shows one string from the given list beside an icon
 * chosen by the row's position. Rows reuse recycled views through a MenuHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package www.wushenginfo.com.taxidriver95128.DataProcess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import www.wushenginfo.com.taxidriver95128.R;

public class MenuAdapter extends BaseAdapter {

    private List<String> Menus;
    private Context context;

    public MenuAdapter(List<String> list_st, Context context) {
        Menus = list_st;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return Menus == null ? 0 : Menus.size();
    }

    @Override
    public Object getItem(int position) {
        return Menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        if (convertView == null) {
            holder = new MenuHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_main, null);
            holder.menuText = (TextView) convertView.findViewById(R.id.Item_Menu_Text);
            holder.iv_menu = (ImageView) convertView.findViewById(R.id.Item_Menu_Icon);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }

        holder.menuText.setText(Menus.get(position));
        // Icons are fixed to positions 0 to 4, so the string list must follow the same order as
        // these icons. From position 5 on, no icon is set here.
        switch (position) {
            case 0:
                holder.iv_menu.setImageResource(R.mipmap.history);
                break;
            case 1:
                holder.iv_menu.setImageResource(R.mipmap.message);
                break;
            case 2:
                holder.iv_menu.setImageResource(R.mipmap.sys_setting);
                break;
            case 3:
                holder.iv_menu.setImageResource(R.mipmap.feedback);
                break;
            case 4:
                holder.iv_menu.setImageResource(R.mipmap.share);
                break;

            default:
                break;
        }


        return convertView;
    }

    /**
     * Holds a row's views so they are looked up once. getView fills only menuText and iv_menu.
     */
    class MenuHolder {
        public TextView menuText;
        public ImageView iv_menu;
        public ImageView iv_sw;
        public ImageView iv_line;
    }

}

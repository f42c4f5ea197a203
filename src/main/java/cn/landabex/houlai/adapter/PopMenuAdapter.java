package cn.landabex.houlai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.landabex.houlai.R;

/**
 * 弹出菜单适配器
 */
public class PopMenuAdapter<T> extends ArrayAdapter<T> {

    LayoutInflater inflater;

    public PopMenuAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = null;
        if (convertView == null) {
            itemView = inflater.inflate(R.layout.popmenu_item, parent, false);
        } else {
            itemView = convertView;
        }
        TextView label = (TextView) itemView;

        T item = getItem(position);
        if (item instanceof CharSequence) {
            label.setText((CharSequence) item);
        } else {
            label.setText(item.toString());
        }

        if (position == 0)
            itemView.setBackgroundResource(R.drawable.chat_popmenu_top_item);
        else
            itemView.setBackgroundResource(R.drawable.chat_popmenu_bottom_item);
        return itemView;
    }
}

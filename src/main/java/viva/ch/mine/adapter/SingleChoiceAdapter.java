/*
 * Lists SexBean choices, each row showing the bean's icon, name and a checkbox whose state comes
 * from isSelected. The adapter never changes selection itself, so a new choice shows only after
 * the beans are updated and the rows rebound.
 */
package viva.ch.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import viva.ch.R;
import viva.ch.mine.bean.SexBean;

public class SingleChoiceAdapter extends BaseAdapter {
    private Context context;
    private List<SexBean> sexBeanList;

    public SingleChoiceAdapter(Context context, List<SexBean> sexBeanList) {
        this.context = context;
        this.sexBeanList = sexBeanList;
    }

    @Override
    public int getCount() {
        return sexBeanList==null?0:sexBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return sexBeanList!=null?sexBeanList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's three child views so rebinding skips the findViewById lookups.
     */
    public class ViewHolder {
        public ImageView sexIcon;
        public CheckBox checkBox;
        public TextView sexName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SexBean sexBean = sexBeanList.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.single_choice_item, parent, false);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            holder.sexName = (TextView) convertView.findViewById(R.id.item_tv);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null bean leaves a recycled row showing its previous bean's values.
        if (sexBean != null) {
            holder.sexIcon.setImageResource(sexBean.getSexIcon());
            holder.sexName.setText(sexBean.getSexName());
            // Checked state is set on every bind so a recycled row does not keep another bean's
            // check.
            holder.checkBox.setChecked(sexBean.isSelected());
        }

        return convertView;
    }
}

/*
 * Shows a contact list where the user can tick up to three contacts, keeping the chosen ones in
 * mSelectedContacts. Row clicks toggle the checkbox and update that list, then report the new
 * count to the optional OnSelecteListener. Binding re-derives each checkbox from the list, so
 * recycled rows show the right state, and getSelectedContacts swaps each chosen entry for the
 * equal object from the current data.
 */
package viva.ch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.ch.R;
import viva.ch.bean.ContactsInfo;
import viva.ch.glideutil.GlideUtil;
import viva.ch.util.Log;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>{
    private Context mContext;
    private List<ContactsInfo> mDatas;
    private List<ContactsInfo> mSelectedContacts;
    private LayoutInflater mInflater;
    private OnSelecteListener mOnSelecteListener;

    public ContactsAdapter(Context context,List<ContactsInfo> datas){
        this.mContext=context;
        mDatas=datas;
        mInflater = LayoutInflater.from(context);
        // The selection starts empty; setSelectedContacts can replace it with a caller's list.
        mSelectedContacts=new ArrayList<>(3);
    }

    public List<ContactsInfo> getDatas(){
        return mDatas;
    }

    /**
     * Returns this so calls can be chained; a null list becomes an empty one. The caller has to
     * notify the adapter itself to redraw.
     */
    public ContactsAdapter setDatas(List<ContactsInfo> datas){
        if(datas ==null){
            mDatas =new ArrayList<>(1);
        }else{
            mDatas =datas;
        }
        return this;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder=new ViewHolder(mInflater.inflate(R.layout.item_at_contact,parent,false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,int position) {
        final ContactsInfo contactsInfo=mDatas.get(position);
        holder.tvUserName.setText(contactsInfo.getNickName());
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onCheckedChanged",mSelectedContacts.size()+":"+holder.cbSelectBtn.isChecked());
                // Below the cap of three, a click flips the box and adds or removes the contact so
                // the list matches the box, with contains checks keeping out duplicates.
                if(mSelectedContacts.size()<3){
                    holder.cbSelectBtn.setChecked(!holder.cbSelectBtn.isChecked());
                    if(holder.cbSelectBtn.isChecked() && !mSelectedContacts.contains(contactsInfo)){
                        mSelectedContacts.add(contactsInfo);
                    }else if(!holder.cbSelectBtn.isChecked() && mSelectedContacts.contains(contactsInfo)){
                        mSelectedContacts.remove(contactsInfo);
                    }
                }else{
                    // At the cap, a checked row is unchecked and removed, so the count drops to
                    // two and the next click can select again.
                    if(holder.cbSelectBtn.isChecked()){
                        holder.cbSelectBtn.setChecked(false);
                        if(mSelectedContacts.contains(contactsInfo)){
                            mSelectedContacts.remove(contactsInfo);
                        }
                    }else{
                        // An unchecked row whose contact is already in the list is re-checked to
                        // match the list; any other contact is refused with a toast about the
                        // three-user limit.
                        if(mSelectedContacts.contains(contactsInfo)){
                            holder.cbSelectBtn.setChecked(true);
                        }else{
                            Toast.makeText(mContext,"最多只支持提醒3位用户",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
               // Called after every click, including a refused one, with the count after the
               // change.
               if(mOnSelecteListener!=null){
                    mOnSelecteListener.onSelect(mSelectedContacts.size());
                }
            }
        });
        int placeRensId=0;
        int roundWidth=1;
        GlideUtil.loadUserImg(mContext,contactsInfo.getHeadIcon(),roundWidth,holder.ivUserHeader,placeRensId);
        // The box is set from the list on every bind because the holder may have shown another
        // contact before.
        if(mSelectedContacts.contains(contactsInfo)){
            holder.cbSelectBtn.setChecked(true);
        }else{
            holder.cbSelectBtn.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return mDatas !=null?mDatas.size():0;
    }

    /**
     * A null argument keeps the current selection. A non-null list is adopted, not copied, so
     * later clicks change the caller's list.
     */
    public void setSelectedContacts(List<ContactsInfo> selectedContacts){
        if(selectedContacts !=null){
            this.mSelectedContacts=selectedContacts;
        }
    }

    /**
     * Replaces each selected item in place with the entry from mDatas that equals it, at the same
     * index, so the result holds the current data objects; items with no equal entry stay as they
     * were.
     */
    public List<ContactsInfo> getSelectedContacts(){
        for (int j=0;j < mSelectedContacts.size();j++) {
            for (ContactsInfo data : mDatas) {
                if (data.equals(mSelectedContacts.get(j))) {
                    mSelectedContacts.remove(j);
                    mSelectedContacts.add(j,data);
                    break;
                }
            }
        }
        return mSelectedContacts;
    }

    public void setOnSelecteListener(OnSelecteListener onSelecteListener){
        this.mOnSelecteListener =onSelecteListener;
    }

    public  interface OnSelecteListener{
        void onSelect(int selectCount);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        ImageView ivUserHeader;
        CheckBox cbSelectBtn;
        View content;

        public ViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_username);
            ivUserHeader = (ImageView) itemView.findViewById(R.id.iv_userheader);
            content=itemView.findViewById(R.id.content);
            cbSelectBtn=(CheckBox)itemView.findViewById(R.id.cb_select_btn);
        }
    }
}

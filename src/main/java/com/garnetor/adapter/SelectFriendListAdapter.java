/*
 * Backs a contact picker that shows letter group headers and a checkbox on each row, and
 * implements SectionIndexer so a letter can be mapped to a list position. getView shows the letter
 * header only on the first row of each run of equal letters, so the list must be ordered by letter
 * for each letter to appear once. Tapping a row flips the isSelect flag in act.contactList at the
 * same position and updates the checkbox at once. Each bind sets the checkbox from the adapter's
 * own list. The constructor casts the context to CreateGroup, so only that activity can host this
 * adapter.
 */
package com.garnetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garnetor.common.Common;
import com.garnetor.entity.JcContactEntity;
import com.garnetor.jinblog.R;
import com.garnetor.jinblog.ui.oa.CreateGroup;

import java.util.List;

/**
 * 通讯录list
 *
 */
public class SelectFriendListAdapter extends BaseAdapter implements SectionIndexer
{
    /*list*/
    private List<JcContactEntity> list = null;
    
    /*上下文*/
    private Context mContext;

    private SectionIndexer mIndexer;
    
    private CreateGroup act;
 
    /**
     * 构造函数
     * @param mContext
     * @param list list
     */
    public SelectFriendListAdapter(Context mContext, List<JcContactEntity> list)
    {
        this.mContext = mContext;
        this.list = list;
        act=(CreateGroup)mContext;
    }
 
    @Override
    public int getCount()
    {
        return this.list.size();
    }
 
    public Object getItem(int position)
    {
        return null;
    }
 
    public long getItemId(int position)
    {
        return position;
    }
 
    public View getView(final int position, View view, ViewGroup arg2)
    {
        ViewHolder viewHolder = null;
        // Views are looked up only for a freshly inflated row; recycled rows return their holder
        // from the tag.
        if (view == null)
        {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.select_friend_list_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.contact_name);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.contact_letter_catalog);
            viewHolder.ivHead=(ImageView)view.findViewById(R.id.contact_avatar);
            viewHolder.tvSign=(TextView)view.findViewById(R.id.contact_sign);
            viewHolder.cbxSelect=(CheckBox)view.findViewById(R.id.contact_cbx);
            viewHolder.lltItem=(LinearLayout)view.findViewById(R.id.contact_lltItem);
            view.setTag(viewHolder);
        } 
        else 
        {
            viewHolder = (ViewHolder) view.getTag();
        }
        final JcContactEntity mContent = list.get(position);
        // The first row always shows its letter, since there is no previous row to compare it
        // with.
        if (position == 0) 
        {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getLetter());
        } 
        else 
        {
            // For letters A, A, B the header shows on rows 0 and 2 and is hidden on row 1, because
            // it appears only where the letter differs from the previous row's letter.
            String lastCatalog = list.get(position - 1).getLetter();
            if (mContent.getLetter().equals(lastCatalog)) 
            {
                viewHolder.tvLetter.setVisibility(View.GONE);
            } 
            else 
            {
                viewHolder.tvLetter.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(mContent.getLetter());
            }
        }
        
        // The checkbox is set from the item's flag on every bind, so a recycled row does not keep
        // the tick of the item it showed before.
        if (list.get(position).getIsSelect())
        {
            viewHolder.cbxSelect.setChecked(true);
        }
        else
        {
            viewHolder.cbxSelect.setChecked(false);
        }
        
        // Captured so the click listener can change this row view's checkbox without looking it up
        // again.
        final CheckBox cbx=viewHolder.cbxSelect;
        viewHolder.lltItem.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
                // The flag is read and flipped in CreateGroup's contactList at this position, not
                // in the adapter's list field; the checkbox is set to match, so the row changes
                // before any refresh.
                if (act.contactList.get(position).getIsSelect())
                {
                    act.contactList.get(position).setIsSelect(false);
                    cbx.setChecked(false);
                }
                else
                {
                    act.contactList.get(position).setIsSelect(true);
                    cbx.setChecked(true);
                }
            }
        });
        
        final ViewHolder holder=viewHolder;
        viewHolder.tvTitle.setText(list.get(position).getContactName());
        holder.tvSign.setText(list.get(position).getContactSign());
        // The head image goes through Common.setImageView with R.drawable.default_avatar passed as
        // an extra argument.
        Common.setImageView(viewHolder.ivHead, list.get(position).getContactHead(),R.drawable.default_avatar);
 
        return view;
 
    }
 
    @Override
    public Object[] getSections()
    {
        return null;
    }
 
    @Override
    public int getPositionForSection(int section)
    {
        // The section arrives as an int and is compared as a character; '!' maps straight to
        // position 0.
        if (section == '!')
        {
            return 0;
        } 
        else
        {
            for (int i = 0; i < getCount(); i++)
            {
                JcContactEntity mContent = list.get(i);
                String l = mContent.getLetter();
                // Only the first character of the upper-cased letter is compared, so "a" and "A"
                // both match section 'A'; an empty letter string throws
                // StringIndexOutOfBoundsException at charAt(0).
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == section)
                {
                    return i + 1;
                }
            }
        }
        // -1 is returned when no item's letter matches the requested section.
        return -1;
    }
 
    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }
 
    final static class ViewHolder 
    {
        TextView tvLetter;
        TextView tvTitle;
        ImageView ivHead;
        TextView tvSign;
        CheckBox cbxSelect;
        LinearLayout lltItem;
    }
 
}

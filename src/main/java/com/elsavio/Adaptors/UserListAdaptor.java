/*
 * Feeds an expandable list with one group row per string in list_parent and, under each, child
 * rows from the list that list_child holds for that string. There is no constructor, so the caller
 * must set context, list_parent and list_child on the public fields before the list first asks for
 * counts or views. Every group string must be a key in list_child; a missing key makes the map
 * lookup return null, and counting or fetching that group's children then throws.
 */
package com.elsavio.Adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elsavio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserListAdaptor extends BaseExpandableListAdapter {

    public List<String> list_parent;
    public HashMap<String, List<String>> list_child;
    public TextView txt_child,txtDays;
    public LayoutInflater inflater;
    public Context context;
    public ArrayList<Integer> days = new ArrayList<>();
    /**
     * Children are found by the group's string, not its index: with list_parent ["A","B"] and
     * list_child {"A":[x,y],"B":[z]}, group 0 looks up "A" and has 2 children.
     */
    public int getChildrenCount(int groupPosition) {
        return list_child.get(list_parent.get(groupPosition)).size();
    }

    public Object getGroup(int groupPosition) {
        return list_parent.get(groupPosition);
    }

    public int getGroupCount() {
        return list_parent.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        String group = (String)getGroup(groupPosition);

        if (convertView == null){

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.lst_usersparent, null);
        }

        // Recycled views must be rebound to the current group's text
        TextView txt_parent = (TextView) convertView.findViewById(R.id.txtuser);

        txt_parent.setText(group);

        return convertView;
    }

    /**
     * False because group and child ids are plain positions, which shift whenever the lists
     * change.
     */
    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // the list takes no null row: a child row as getGroupView makes a group row
        if (convertView == null)
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_child, null);
        // The field is overwritten on every call, so after a pass it refers only to the last child
        // row bound.
        txt_child = (TextView) convertView.findViewById(R.id.txt_items);
        txt_child.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same lookup as getChildrenCount, so childPosition runs from 0 to that count
        // minus 1.
        return this.list_child.get(this.list_parent.get(groupPosition)).get(childPosition);
    }

}

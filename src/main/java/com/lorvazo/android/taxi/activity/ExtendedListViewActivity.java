/*
 * Shows a fixed two-level list of place names and stores the code of the tapped child. The adapter
 * serves groups and children from two arrays. onChildClick maps the tapped position to a two-digit
 * code, and selectCity, after 300 ms on the main thread, writes the code to the selectedCity
 * preferences, opens TelephoneDispatchActivity and finishes. The back key instead finishes and
 * opens SettingActivity.
 */
package com.lorvazo.android.taxi.activity;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class ExtendedListViewActivity extends ExpandableListActivity
{
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        MyExpandableListAdapter adapter = new MyExpandableListAdapter();
        setListAdapter(adapter);
        super.onCreate(savedInstanceState);
    }


    private void selectCity(final String cityCode){
        // The handler was made on the UI thread, so the save and navigation run there 300 ms after
        // the click returns.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                System.out.println("+++++++++++++++++++++++++++++++++++++");
                SharedPreferences sharedPreferences = getSharedPreferences(
                        "selectedCity", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                editor.putString("truecity", cityCode);
                // commit writes synchronously, so the code is stored before
                // TelephoneDispatchActivity starts and can read it.
                editor.commit();//提交修改
                System.out.println("It has been saved in XML!!!!!!!!!!!!+1");
                Intent intent = new Intent(ExtendedListViewActivity.this,
                        TelephoneDispatchActivity.class);
                ExtendedListViewActivity.this.startActivity(intent);
                // Finishing removes this list from the back stack.
                finish();
            }
        },300);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Selecting a city child saves it and switches to the dispatch screen
        if(groupPosition==0 && childPosition==0){
            // The code is the group digit followed by the child digit: group 0 child 1 gives 01,
            // group 1 child 0 gives 10.
            selectCity("00");
        }
        if(groupPosition==0 && childPosition==1){
            selectCity("01");
        }
        if(groupPosition==1 && childPosition==0){
            selectCity("10");
        }
        // Returns true for every child, whether or not one of the cases above matched.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores the auto-repeat events of a held key.
        if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
            finish();
            Intent intent = new Intent(ExtendedListViewActivity.this,
                    SettingActivity.class);
            this.startActivity(intent);
        }

        // Returns false for every key and never calls super, so default key handling does not run;
        // the back behaviour comes only from the code above.
        return false;
    }

    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        // children[i] contains the children for groups[i].
        public String[] groups = {"江苏省", "上海"};
        /**
         * Every group needs a row here; otherwise getChildrenCount and getChild index past the
         * end.
         */
        public String[][] children = {{"无锡","苏州"},{"上海"}};

        public Object getChild(int groupPosition, int childPosition) {
            return children[groupPosition][childPosition];
        }

        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; they stay stable only because the arrays never change,
            // which is what hasStableIds promises.
            return childPosition;
        }

        public TextView getGenericView() {
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 64);
            TextView textView = new TextView(ExtendedListViewActivity.this);
            textView.setLayoutParams(lp);
            textView.setTextSize(30);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setPadding(70, 0, 0, 0);
            return textView;
        }

        public  TextView getChildGenericView() {
            // Layout parameters for the ExpandableListView
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, 64);
            TextView textView = new TextView(ExtendedListViewActivity.this);
            textView.setLayoutParams(lp);
            textView.setTextSize(20);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // The larger left padding (120 against 70) indents children under their group.
            textView.setPadding(120, 0, 0, 0);
            return textView;
        }

        public int getChildrenCount(int groupPosition) {
            return children[groupPosition].length;
        }

        public Object getGroup(int groupPosition) {
            return groups[groupPosition];
        }

        public int getGroupCount() {
            return groups.length;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // convertView is ignored, so every bind builds a new TextView.
            TextView textView = getChildGenericView();
            textView.setText(getChild(groupPosition, childPosition)
                    .toString());
            return textView;
        }

        public long getCombinedGroupId(long groupId) {
            return super.getCombinedGroupId(groupId);
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView textView = getGenericView();
            textView.setText(getGroup(groupPosition).toString());
            return textView;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public boolean hasStableIds() {
            return true;
        }

    }

}

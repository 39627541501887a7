/*
 * Pages through a caller-supplied fragment list and records which page is primary. getItemPosition
 * always returns POSITION_NONE, so each notifyDataSetChanged makes the pager drop and rebuild its
 * pages from the list. setPrimaryItem stores the index before delegating, and getCurrentPosition
 * returns it, 0 until the pager first calls it.
 */
package com.belbetro.jianduixiang.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class HomeSectionsPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<Fragment> fragments = new ArrayList<>();
    int currentPosition;
    public HomeSectionsPagerAdapter(FragmentManager fragmentManager,ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragments=fragments;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition= position;// 当前选中的是第position项
        super.setPrimaryItem(container, position, object);
    }
}

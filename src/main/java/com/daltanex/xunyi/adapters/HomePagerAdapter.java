/*
 * Supplies a view pager with two fragment pages, a plaza page at position 0 and an actor library
 * page at position 1. Both are built once in the constructor and kept in a list that every lookup
 * indexes by position.
 */
package com.daltanex.xunyi.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.daltanex.xunyi.fragments.ActorLibraryFragment;
import com.daltanex.xunyi.fragments.BaseFragment;
import com.daltanex.xunyi.fragments.PlazaFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
  private final FragmentManager mFragmentManager;

  private FragmentTransaction mTransaction = null;
  private List<BaseFragment> mFragmentList = new ArrayList<>();


  public HomePagerAdapter(FragmentManager fm) {
    super(fm);

    mFragmentManager = fm;

    PlazaFragment plazaFragment = new PlazaFragment();
    ActorLibraryFragment actorLibraryFragment = new ActorLibraryFragment();

    mFragmentList.add(plazaFragment);
    mFragmentList.add(actorLibraryFragment);

  }

  @Override
  public int getCount() {
    return mFragmentList.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Returns the instance built in the constructor instead of a new one, so any position other
    // than 0 or 1 throws IndexOutOfBoundsException.
    return mFragmentList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is the position, so each page keeps the same id as long as the list order is fixed.
    return position;
  }

  /**
   * Logs the fragment's getText value at this position and then returns it as the tag.
   */
  protected String getTag(int position) {
    Log.v( "获取Fragment Tag", mFragmentList.get(position).getText());
    return mFragmentList.get(position).getText();
  }


}

/*
 * Hosts three tabs, each a fragment placed in R.id.sub_fragment_container, and switches between
 * them in one transaction: it hides every tab created so far, then adds or shows the chosen one.
 * Tab fragments are created on first selection, tagged "zhishu", "qiandao" and "juji", and found
 * again by those tags after re-creation. onActivityCreated runs before onResume, which wires the
 * tab views and selects tab 0 every time. The label colours mark the selection: all three are
 * reset to one colour, then the chosen label is painted red.
 */
package com.daltanex.xunyi.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltanex.xunyi.R;

/**
 * 榜单主 Fragment
 * 
 */
public class BangdanFragment extends Fragment implements View.OnClickListener {
    /**
     * This is the manager from getFragmentManager(), not a child manager, so the tab fragments are
     * added to the same manager as this fragment.
     */
    private FragmentManager fragmentManager;
    private View xunyi_zhishu;
    private View fensi_qiandao;
    private View juji_bofang;
    private TextView xunyi_zhishu_text;
    private TextView fensi_qiandao_text;
    private TextView juji_bofang_text;

    /**
     * Null until the tab is first selected or found by tag. A null field is what tells
     * setTabSelection to create and add the tab rather than show it.
     */
    public Fragment zhishuFragment;
    public Fragment qiandaoFragment;
    public Fragment jujiFragment;
    private Activity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View bangdanLayout = inflater.inflate(R.layout.fragment_bangdan, container,
                false);
        return bangdanLayout;
    }


    @Override
    public void onResume() {
            super.onResume();
            // initViews searches the activity's view tree, which holds this fragment's layout by
            // the time it resumes.
            mActivity = getActivity();
            fragmentManager = getFragmentManager();
            initViews();     
            // Every resume resets to tab 0, so a user on tab 2 who leaves and returns sees tab 0
            // again.
            setTabSelection(0);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 重建后找回已恢复的子 Fragment
		zhishuFragment = getFragmentManager().findFragmentByTag("zhishu");
		qiandaoFragment = getFragmentManager().findFragmentByTag("qiandao");
		jujiFragment = getFragmentManager().findFragmentByTag("juji");
	}
	
    private void initViews() {
        xunyi_zhishu= mActivity.findViewById(R.id.xunyi_zhishu);
        fensi_qiandao= mActivity.findViewById(R.id.fensi_qiandao);
        juji_bofang= mActivity.findViewById(R.id.juji_bofang);
        xunyi_zhishu_text = (TextView) mActivity.findViewById(R.id.xunyi_zhishu_text);
        fensi_qiandao_text = (TextView) mActivity.findViewById(R.id.fensi_qiandao_text);
        juji_bofang_text = (TextView) mActivity.findViewById(R.id.juji_bofang_text);

        xunyi_zhishu.setOnClickListener(this);
        fensi_qiandao.setOnClickListener(this);
        juji_bofang.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id to the tab index used by setTabSelection.
        switch (v.getId()) {
        case R.id.xunyi_zhishu:
        	setTabSelection(0);
            break;
        case R.id.fensi_qiandao:
        	setTabSelection(1);
            break;
        case R.id.juji_bofang:
        	setTabSelection(2);
            break;
        default:
            break;
        }
    }

    /**
     * Index 0, 1 and 2 select the zhishu, qiandao and juji tabs. Any other index leaves every
     * label unselected and every created tab hidden.
     */
    private void setTabSelection(int index) {
        // 每次选中之前先清楚掉上次的选中状态
        clearSelection();
        
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideFragments(transaction);
        switch (index) {
        case 0:
            xunyi_zhishu_text.setTextColor(Color.RED);

            if (zhishuFragment == null) {	//	如果zhishuFragment为空，则创建一个并添加到界面上
            	zhishuFragment = new ZhishuFragment();
                transaction.add(R.id.sub_fragment_container,	//	容器layout的id
                		zhishuFragment, "zhishu");
            } else {
                // 如果Fragment不为空，则直接将它显示出来
                transaction.show(zhishuFragment);	//	将之前隐藏的fragment显示出来
                // show() alone runs no lifecycle callback, so onResume is called directly to let
                // an already-added tab refresh each time it reappears.
                zhishuFragment.onResume();
                
            }
            break;
        case 1:
            fensi_qiandao_text.setTextColor(Color.RED);
            
            if (qiandaoFragment == null) {	//	如果qiandaoFragment为空，则创建一个并添加到界面上
            	qiandaoFragment = new QiandaoFragment();
                transaction.add(R.id.sub_fragment_container,	//	容器layout的id
                        qiandaoFragment, "qiandao");
            } else {
                // 如果Fragment不为空，则直接将它显示出来
                transaction.show(qiandaoFragment);	//	将之前隐藏的fragment显示出来
                qiandaoFragment.onResume();
                
            }
            break;
        case 2:
            juji_bofang_text.setTextColor(Color.RED);
            
            if (jujiFragment == null) {	//	如果jujiFragment为空，则创建一个并添加到界面上
            	jujiFragment = new JujiFragment();
                transaction.add(R.id.sub_fragment_container,	//	容器layout的id
                		jujiFragment, "juji");
            } else {
                // 如果Fragment不为空，则直接将它显示出来
                transaction.show(jujiFragment);	//	将之前隐藏的fragment显示出来
                jujiFragment.onResume();
                
            }
            break;
        default:
            break;
        }
        // commit() schedules the transaction, so the hide, add or show takes effect when the
        // manager runs it, not on this line.
        transaction.commit();	//	提交事务
    }

    private void clearSelection() {
        // All three labels get the same unselected colour before setTabSelection paints one of
        // them red.
        xunyi_zhishu_text.setTextColor(Color.parseColor("#82858b"));
        fensi_qiandao_text.setTextColor(Color.parseColor("#82858b"));
        juji_bofang_text.setTextColor(Color.parseColor("#82858b"));
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     * 
     * @param transaction
     *            用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Only tabs already created are hidden; a null field means that tab was never added.
        if (zhishuFragment != null) {
            transaction.hide(zhishuFragment);	//	隐藏指定的fragment
        }
        if (qiandaoFragment != null) {
            transaction.hide(qiandaoFragment);
        }
        if (jujiFragment != null) {
            transaction.hide(jujiFragment);
        }
    }

}

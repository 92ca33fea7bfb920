/*
 * Hosts a three-tab collection screen whose left, center and right buttons switch between tabs.
 * Only the center tab has content. checkedFragment adds a UserInformationCollectionFragment the
 * first time that tab is chosen and shows it afterwards, while every switch first hides that
 * fragment and restyles the buttons. initData opens on the center tab. Activity results are passed
 * on to the fragment so it can reload after a detail screen changes a collection.
 */
package com.cysabex.relationship.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.standard.R;

public class UserCollectionActivity  extends BaseTitleActivity implements View.OnClickListener {
 
	/**
	 * Found in initView and hidden straight away, so the header row is never shown.
	 */
	private LinearLayout collection_head_layout;
    /** 页面切换对象 */
    private UserInformationCollectionFragment userinformationcollectionfragment = null;
    private Button left_button ;
	private Button center_button ;
	private Button right_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.user_collection);
	}

	@Override
	protected void setListener() {
		left_button.setOnClickListener(this);
		center_button.setOnClickListener(this);
		right_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
		addTitleContent(getResources().getString(R.string.my_collection), null);
		left_button.setText(getString(R.string.user_collection_dialog));
		center_button.setText(getString(R.string.user_collection_information));
		right_button.setText(getString(R.string.user_collection_shop));
		// Opens on the center tab, which creates the information fragment that onActivityResult
		// later forwards to.
		checkedFragment(1);
	}

	@Override
	protected void initView() {
		collection_head_layout = (LinearLayout)this.findViewById(R.id.collection_head_layout);
		collection_head_layout.setVisibility(View.GONE);
		left_button = (Button) findViewById(R.id.left_btn);
		center_button = (Button) findViewById(R.id.center_btn);
		right_button = (Button) findViewById(R.id.right_btn);
		
		initbutton();
	}
	
	/**
	 * Gives the left button its selected look; checkedBtBackgroundColor(1) replaces this look
	 * whenever the center tab is chosen.
	 */
	private void initbutton(){
		left_button.setBackgroundResource(R.drawable.user_new_theme_two);
		left_button.setTextColor(getResources().getColor(R.color.color_new_background));
	}

	@Override
	protected void viewClick(View v) {
		// Indexes 0, 1 and 2 match the left, center and right buttons.
		if (v.getId() == R.id.left_btn) {
			checkedFragment(0);
        }else if (v.getId() == R.id.center_btn) {
			checkedFragment(1);
        }else if (v.getId() == R.id.right_btn) {
			checkedFragment(2);
        }
	}
	
	/**
     * 切换页面
     * @param index 页索引
     */
    private void checkedFragment(int index) {
        FragmentManager fm = getFragmentManager();
        // Recovers a fragment the FragmentManager already holds under this tag before deciding
        // whether to add a new one.
        if (userinformationcollectionfragment == null) {
            userinformationcollectionfragment = (UserInformationCollectionFragment) fm.findFragmentByTag("UserInformationCollectionFragment");
        }
        FragmentTransaction ft = fm.beginTransaction();

        // Hiding first means nothing in the container stays visible for tabs 0 and 2; only case 1
        // shows or adds the fragment.
        hideFragment(ft);
        switch (index) {
            case 0:
            	checkedBtBackgroundColor(0);
            	break;
            case 1:
            	checkedBtBackgroundColor(1);
            	if (userinformationcollectionfragment == null) {
            		userinformationcollectionfragment = new UserInformationCollectionFragment();
                    ft.add(R.id.user_collection_framelayout, userinformationcollectionfragment, "UserInformationCollectionFragment");
                }else {
                	ft.show(userinformationcollectionfragment);
                }
                break;
            case 2:
            	checkedBtBackgroundColor(2);
            	break;
        }
        // The hide, show and add steps all take effect together when this transaction commits.
        ft.commit();
    }
    
    private void hideFragment(FragmentTransaction ft) {
        if (userinformationcollectionfragment != null) {
            ft.hide(userinformationcollectionfragment);
        }
    }
    
    /**
     * 选择按钮的背景色
     */
    private void checkedBtBackgroundColor(int flag){
    	// Each case restyles only the buttons it lists, so cases 0 and 1 leave the right button's
    	// look unchanged.
    	switch (flag) {
		case 0:
			left_button.setBackgroundResource(R.drawable.user_new_theme_two);
			left_button.setTextColor(getResources().getColor(R.color.color_new_background));
			center_button.setBackgroundResource(R.drawable.user_new_theme_right);
			center_button.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:
			left_button.setBackgroundResource(R.drawable.user_new_theme);
			left_button.setTextColor(getResources().getColor(R.color.black));
			center_button.setBackgroundResource(R.drawable.user_new_theme_right_two);
			center_button.setTextColor(getResources().getColor(R.color.color_new_background));
			break;
		case 2:
			left_button.setBackgroundResource(R.drawable.user_new_theme);
			left_button.setTextColor(getResources().getColor(R.color.black));
			center_button.setBackgroundResource(R.drawable.user_new_theme_center_two);
			center_button.setTextColor(getResources().getColor(R.color.black));
			right_button.setBackgroundResource(R.drawable.user_new_theme_right_two);
			right_button.setTextColor(getResources().getColor(R.color.color_new_background));
			break;
		}
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment must exist here. It is created when the center tab is first chosen, which
		// initData does.
		userinformationcollectionfragment.onActivityResult(requestCode, resultCode, data);
	}
}

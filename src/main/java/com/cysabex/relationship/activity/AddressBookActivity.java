package com.cysabex.relationship.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.standard.R;

/**
 * 通讯录页面,承载AddressBookFragment
 */
public class AddressBookActivity extends BaseActivity
{
    private final static String TAG = AddressBookActivity.class.getName();
    private static final boolean D = true;

    private AddressBookFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relationship_chat_list);
        // On a new activity instance, a fragment restored by the fragment manager is looked up first;
        // only when none exists is a fresh fragment put into chat_list_fl.
        fragment = (AddressBookFragment) getFragmentManager().findFragmentById(R.id.chat_list_fl);
        FragmentTransaction ff = getFragmentManager().beginTransaction();
        if (fragment == null) {
            fragment = new AddressBookFragment();
            Bundle  bundle3 = new Bundle ();
            // Set as an argument before the fragment is added, so the fragment can read it from
            // its arguments during its own creation.
            bundle3.putBoolean("isChoose", true);
            fragment.setArguments(bundle3);
            ff.add(R.id.chat_list_fl, fragment);
        }
        else {
            ff.show(fragment);
        }
        ff.commit();
    }
}

/*
 * Screen that places one AddressBookMoreFragment into its cysabex_dialogue_fragment container,
 * fading it in on first creation and leaving later recreations to the fragment manager.
 */
package com.cysabex.relationship.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.cysabex.common.base.BaseActivity;
import com.cysabex.standard.R;

public class AddressBookMoreActivity extends BaseActivity
{
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relationship_dialogue_right_title_view);
        
        // A new fragment is added only on the first onCreate; it is restored afterwards.
        if (savedInstanceState == null)
        {
            Fragment f = new AddressBookMoreFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.cysabex_dialogue_fragment, f);
            // The fade transition applies to this add only, because it is set on the same
            // transaction before commit.
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
        
    }
}

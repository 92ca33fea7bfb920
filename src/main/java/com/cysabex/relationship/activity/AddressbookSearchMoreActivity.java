/*
 * Runs an address-book search limited to one contact category, lists the matches and opens a chat
 * when a match is tapped. The query text and category index come from the launching intent.
 * initData runs the first search through AddressBookSearchBo, inserts a header bean with the
 * category's group name at index 0, and hands the list to AddressBookSearchAdapter. Pressing the
 * keyboard's search key reruns the search on the edited text and replaces the list only when
 * something is found. The lists field is shared by the adapter and the item-click handler, so both
 * read the same rows.
 */
package com.cysabex.relationship.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysabex.chatdialogue.tools.ChatDialogueUtil;
import com.cysabex.common.base.BaseTitleActivity;
import com.cysabex.common.utils.CommonUtils;
import com.cysabex.relationship.adapter.AddressBookSearchAdapter;
import com.cysabex.relationship.bean.AddressBookSearchBean;
import com.cysabex.relationship.bo.AddressBookSearchBo;
import com.cysabex.standard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录本地查找activity
 */
public class AddressbookSearchMoreActivity extends BaseTitleActivity {
	

	private AddressBookSearchBo addressBookSearchBo;
	
	private EditText add__search_friends_bt;			//搜索输入框
	private TextView search_cancle_tv;
	private LinearLayout head_title_layout;			//搜索activity头布局
	private ListView addressbook_search_more_result_list;	//搜索结果列表
	
	/**
	 * Integer category code read from the intent extra "type", converted to type by
	 * AddressBookSearchBean.getAddressBookType.
	 */
	private int index;								//页面跳转过得搜索类别
	private String content;							//页面跳转过得搜索内容
	private String groupName;						//搜索结果列表头Title
	
	private AddressBookSearchBean.AddressBookType type;		//搜索类别
	/**
	 * Holds a single entry, the group name, passed to the adapter alongside lists.
	 */
	private List<String>  listTag;						//搜索结果组Title列表，为了进行显示最外层
	private AddressBookSearchAdapter adapter;			//展示搜索结果的Adapter
	/**
	 * Index 0 holds the header bean built from groupName; real matches start at index 1.
	 */
	private List<AddressBookSearchBean> lists;			//搜索结果list
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.addressbook_search_more_activity);
    }

    @Override
    protected void setListener() {
        search_cancle_tv.setOnClickListener(this);
        // The listener reads addressBookSearchBo, type and adapter when the key is pressed, not
        // when it is attached, so they only need to be set before the first search.
        add__search_friends_bt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId==EditorInfo.IME_ACTION_SEARCH) {
                	content = add__search_friends_bt.getText().toString().trim();
                	if(TextUtils.isEmpty(content)){
                		CommonUtils.showToast(AddressbookSearchMoreActivity.this,
              				  getResources().getString(R.string.search_content_no_null));
                	}else{
                		// 无结果时保留当前显示的列表，点击项仍对应正确的数据
                		List<AddressBookSearchBean> result = addressBookSearchBo.searchAddressBook(content, type);
                		// A null or empty result keeps the previous list on screen, so positions
                		// still match lists for the click handler.
                		if(result!=null&&result.size()!=0){
                			lists = result;
                			// The header row is added again because the new result list does not
                			// carry one; for example, three matches become four rows with the
                			// title at position 0.
                			lists.add(0, new AddressBookSearchBean(groupName));
                			// The adapter gets the new list object, and setAdapter then only calls
                			// notifyDataSetChanged because the adapter already exists from
                			// initData.
                			adapter.setList(lists);
                			setAdapter();
                		}else{
                			CommonUtils.showToast(AddressbookSearchMoreActivity.this,
                                    getResources().getString(R.string.no_correlation_data));
                		}
                		// Hides the keyboard whether or not matches were found, but not after the
                		// empty-input toast.
                		CommonUtils.hideSoftinput(AddressbookSearchMoreActivity.this);
                	}
                }
                // Returning false leaves the action unconsumed, so default editor handling still
                // runs.
                return false;
            }
        });
        addressbook_search_more_result_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Position maps straight to lists with no offset, so a tap on the header row
					// at position 0 reads the header bean.
					AddressBookSearchBean userinfo = lists.get(position);
					String iD = userinfo.getContactId();
			    	String name = userinfo.getContactName();
					// Group results open a group chat with the true flag; every other category
					// opens a one-to-one chat.
					if(userinfo.getContactType() == AddressBookSearchBean.AddressBookType.AddressBook_Group ){
				    	ChatDialogueUtil.startChat(AddressbookSearchMoreActivity.this, iD, name, true ,null);
					}else{
				    	ChatDialogueUtil.startChat(AddressbookSearchMoreActivity.this, iD, name, false ,null);
					}
				}
			});
      
    }

    @Override
    protected void initData() {
    	addressBookSearchBo = new AddressBookSearchBo(this);
    	Bundle data = getIntent().getExtras();
        // Requires the extras bundle with "content" and "type"; the text is put back in the search
        // box so the user can refine it.
        content = data.getString("content");
        index = data.getInt("type");
        add__search_friends_bt.setText(content);
        type = AddressBookSearchBean.getAddressBookType(index);
        // The group name becomes both the header row text and the single listTag entry.
        groupName = AddressBookSearchBean.getContactGroupName(type);
        listTag = new ArrayList<String>();
        listTag.add(groupName);
        lists = addressBookSearchBo.searchAddressBook(content, type);
        lists.add(0, new AddressBookSearchBean(groupName));
        setAdapter();
    }

    @Override
    protected void initView() {
        head_title_layout = (LinearLayout) findViewById(R.id.parent_head_title_content_linearlayout);
        head_title_layout.setVisibility(View.GONE);
        add__search_friends_bt = (EditText) findViewById(R.id.add__search_friends_bt);
        add__search_friends_bt.setHint(getResources().getString(R.string.search_hint)); //改变默认搜索框的提示
        search_cancle_tv = (TextView) findViewById(R.id.search_cancle_tv);
        addressbook_search_more_result_list = (ListView) findViewById(R.id.addressbook_search_more_result_list);
    }
    /**
     * 使用的是转换Adapter，进行重复使用
     */
    private void setAdapter() {
        // Creates and attaches the adapter once; later calls rely on the adapter already holding
        // the current list and just notify it.
        if (adapter == null) {
            adapter = new AddressBookSearchAdapter(this, listTag, lists,null);
            addressbook_search_more_result_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void viewClick(View v) {
        if (v.getId() == R.id.search_cancle_tv) {
            finish();
        }
    }
   
}

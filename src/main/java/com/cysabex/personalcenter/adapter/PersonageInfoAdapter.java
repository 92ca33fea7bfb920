/*
 * Profile editing list: each row pairs a label from the position-keyed map with a value from the
 * UserInfoBean. mDatas caches the value shown in each row. A row fills its slot from the bean the
 * first time it is drawn and afterwards shows the cached text, so the setters update both the bean
 * and the slot, and getPersonalInformationData hands the edited values back. Rows are matched by
 * fixed positions 0 to 10: nickname, sex, account ID, tag, signature, real name, phone, email,
 * city, company and address. The address row's location icon forwards clicks to MapClickCallBack
 * with the row position as its tag.
 */
package com.cysabex.personalcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysabex.common.view.ThemeImageView;
import com.cysabex.relationship.bean.UserInfoBean;
import com.cysabex.standard.R;

import java.util.Map;

/**
 * 个人信息适配器
 *
 */
public class PersonageInfoAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * One slot per map entry, indexed by row position; null means the row has not been drawn yet.
     * The field is public and getPersonalInformationData returns it as it is, so outside writes
     * change what is displayed. Slot 2 is never filled.
     */
    public String[] mDatas = null;  // 存放My页面的个人信息的值

    // 全局变量
    private Context myContext;
    private LayoutInflater inflater;
    private UserInfoBean user;
    /**
     * Labels keyed by row position from 0 to size-1; getCount and getItem read it, and its size
     * fixes the length of mDatas at construction.
     */
    private Map<Integer, String> mData;
    /**
     * Last computed sex code, 0 or 1, copied into mDatas[1].
     */
    private int sex;
    private MapClickCallBack mapClickCallBack;

    public PersonageInfoAdapter(Context context, UserInfoBean user,
                                Map<Integer, String> data, MapClickCallBack callBack) {
        this.myContext = context;
        this.user = user;
        this.mData = data;
        inflater = LayoutInflater.from(myContext);
        // The array length is fixed here, and the setters write fixed indexes up to 10, so the map
        // needs at least 11 entries before address is called.
        mDatas = new String[mData.size()];
        this.mapClickCallBack = callBack;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.personage_info_adapter_item, null);
            viewHolder.personage_info_left_text = (TextView) convertView
                    .findViewById(R.id.personage_info_left_text);
            viewHolder.personage_info_center_text = (TextView) convertView
                    .findViewById(R.id.personage_info_center_text);
            viewHolder.personage_info_sex_image = (ImageView) convertView
                    .findViewById(R.id.personage_info_sex_image);
            viewHolder.personage_info_arrow_image = (ImageView) convertView
                    .findViewById(R.id.personage_info_arrow_image);
            viewHolder.personage_info_location_image = (ThemeImageView) convertView
                    .findViewById(R.id.personage_info_location_image);
            viewHolder.personage_info_view_line = convertView
                    .findViewById(R.id.personage_info_view_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 每项的左边文字
        viewHolder.personage_info_left_text.setText(mData.get(position));
        // The arrow and the location icon are reset on every call because a recycled view may come
        // from the address row, which flips them.
        viewHolder.personage_info_arrow_image.setVisibility(View.VISIBLE);
        viewHolder.personage_info_location_image.setVisibility(View.GONE);

        // 每项的中间文字(个人信息显示)
        if (position == 0) { // 昵称
            // Example: the first time row 0 is drawn the slot is null, so the bean's nickname is
            // shown and stored; after setNickName("abc") the slot holds "abc" and that text is
            // shown instead.
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getNickName());
                mDatas[position] = user.getNickName();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 1) { // 性别
            viewHolder.personage_info_center_text.setVisibility(View.VISIBLE);
            String[] items = myContext.getResources().getStringArray(
                    R.array.sex_list);
            // getSex() is concatenated into a string before the comparison. Example: sex 0 shows
            // items[1] and stores "0", while any other value such as 1 shows items[0] and stores
            // "1". Unlike the other rows, this one is recomputed from the bean on every draw, so
            // sw() takes effect the next time row 1 is drawn.
            if ("0".equals("" + user.getSex())) {
                sex = 0;
                viewHolder.personage_info_center_text.setText(items[1]);
            } else {
                sex = 1;
                viewHolder.personage_info_center_text.setText(items[0]);
            }
            mDatas[position] = sex + "";
        }
        if (position == 2) { // 账号ID
            // The account ID row has no arrow and is not cached; it is always read from the bean.
            viewHolder.personage_info_arrow_image.setVisibility(View.GONE);
            viewHolder.personage_info_center_text.setText(user.getUserName());
        }
        if (position == 3) { // 个人标签
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getTag());
                mDatas[position] = user.getTag();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 4) { // 个性签名
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getSignature());
                mDatas[position] = user.getSignature();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 5) { // 真实姓名
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getRealUserName());
                mDatas[position] = user.getRealUserName();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 6) { // 联系电话
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getTelephone());
                mDatas[position] = user.getTelephone();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 7) { // 联系邮箱
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getMailbox());
                mDatas[position] = user.getMailbox();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 8) { // 所在城市
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getCity());
                mDatas[position] = user.getCity();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 9) { // 公司名称
            if (mDatas[position] == null) {
                viewHolder.personage_info_center_text.setText(user.getCompanyName());
                mDatas[position] = user.getCompanyName();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
        }
        if (position == 10) {  // 联系地址
            // The address row swaps the arrow for the location icon.
            viewHolder.personage_info_location_image.setVisibility(View.VISIBLE);
            viewHolder.personage_info_arrow_image.setVisibility(View.GONE);
            if (mDatas[position] == null) {
                viewHolder.personage_info_location_image
                        .setNormalImageSource(R.drawable.no_location);
                viewHolder.personage_info_center_text
                        .setText((user.getContactAddress()));
                mDatas[position] = user.getContactAddress();
            } else
                viewHolder.personage_info_center_text.setText(mDatas[position]);
            // The icon follows the bean's coordinates, not the cached text, and both values must
            // be above zero: latitude 31.2 with longitude 121.5 gives the themed already_location
            // image, while latitude 0 gives no_location.
            if (user.getLatitude() > 0 && user.getLongitude() > 0)
                viewHolder.personage_info_location_image
                        .setThemeImageSource(R.drawable.already_location);
            else
                viewHolder.personage_info_location_image
                        .setNormalImageSource(R.drawable.no_location);
        }
        // The divider is hidden only on the final row; it is set in both branches because views
        // are recycled.
        if (position == mData.size() - 1) { // 最后一个分割线去掉
            viewHolder.personage_info_view_line.setVisibility(View.GONE);
        } else {
            viewHolder.personage_info_view_line.setVisibility(View.VISIBLE);
        }
        // Every row's location image gets its position tag and this listener, though the image is
        // visible only on row 10; the callback reads the tag to know the row.
        viewHolder.personage_info_location_image.setTag(position);
        viewHolder.personage_info_location_image.setOnClickListener(this);
        return convertView;
    }

    private static class ViewHolder {
        TextView personage_info_left_text; // 每一项的左边文本
        TextView personage_info_center_text; // 每一项的中间文本
        ImageView personage_info_sex_image; // 性别图片
        ImageView personage_info_arrow_image; // 右边的箭头图片
        ThemeImageView personage_info_location_image; // 联系地址的状态图片
        View personage_info_view_line; // 每一项的分割线
    }

    /**
     * 获得个人信息更改后的信息
     *
     * @return
     */
    public String[] getPersonalInformationData() {
        // Returns the cache array itself, not a copy.
        return mDatas;
    }

    // 设置性别
    public void sw(int sex) {
        // Changes only the bean; mDatas[1] is refreshed from it when row 1 is drawn again.
        user.setSex(sex);
    }

    /**
     * 获得联系地址
     *
     * @param address
     * @param latitude
     * @param longitude
     */
    public void address(String address, double latitude, double longitude) {
        // The coordinates go to the bean and the text goes to slot 10; the bean's contact address
        // is not changed here.
        user.setLatitude(latitude);
        user.setLongitude(longitude);
        mDatas[10] = address;
    }

    // 设置昵称
    public void setNickName(String nickname) {
        // Keeps the bean and the cached slot in step; the display changes the next time getView
        // runs for row 0.
        user.setNickName(nickname);
        mDatas[0] = nickname;
    }

    // 设置标签
    public void setTag(String tag) {
        user.setTag(tag);
        mDatas[3] = tag;
    }

    // 设置签名
    public void setSignature(String signature) {
        user.setSignature(signature);
        mDatas[4] = signature;
    }

    // 设置真实姓名
    public void setRealUserName(String realUserName) {
        user.setRealUserName(realUserName);
        mDatas[5] = realUserName;
    }

    // 设置电话
    public void setTelephone(String telephone) {
        user.setTelephone(telephone);
        mDatas[6] = telephone;
    }

    // 设置城市
    public void setCity(String city) {
        user.setCity(city);
        mDatas[8] = city;
    }

    // 设置公司
    public void setCompany(String company) {
        user.setCompanyName(company);
        mDatas[9] = company;
    }

    @Override
    public void onClick(View v) {
        // Passes the tapped location image to the callback; its tag holds the row position.
        this.mapClickCallBack.mapClick(v);
    }

    /**
     * 地图点击的回调
     *
     */
    public interface MapClickCallBack {
        /**
         * 点击地图
         *
         * @param view
         */
        void mapClick(View view);
    }
}

/*
 * Builds an emoji keyboard: a ViewPager of grid pages over drawables found by reflection, plus a
 * row of page-indicator dots in the inflated layout. The constructor inflates the layout and calls
 * initDate, which builds one grid page per slice through getViewPagerItem and one dot per page,
 * then sets the pager adapter and page listener. Tapping a cell scales that drawable's bitmap,
 * wraps it in an ImageSpan over a "[/n]" token, and appends it to the EditText given to the
 * constructor. The text therefore holds the token while the field shows the picture, with its
 * width set by mHeight.
 */
package com.cysabex.chatdialogue.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysabex.standard.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @Name            : 表情键盘视图
 * @Explain         : 负责实现表情键盘的表情显示视图，Pager存在5页，每页21个表情，选择表情之后负责将表情转换为字符串插入到编辑框中。
 */
public class ExpressionPagerView extends FrameLayout {

    // 页标识指示视图
    private RelativeLayout mSpotRl;

    // 表情显示视图
    private ViewPager mViewPager;

    // 打印信息文本框
    private EditText mPrintEt;

    /**
     * Used to inflate the grid pages and to create the dot ImageViews.
     */
    private Context mContext;

    // 常数  表情最大数量 104   表情列数 7    每页表情数 21
    private static final int EXPRESSION_MAX_COUNT = 104, EXPRESSION_COLUMS_COUNT = 7, EXPRESSION_PAGE_COUNT = 21;

    /**
     * Target width in pixels of an inserted emoji bitmap. It is 0 until initDate sets it, and
     * initDate runs in the constructor before any click can arrive.
     */
    private float mHeight = 0;

    public ExpressionPagerView(Context context,EditText printEt) {
        super(context);
        mPrintEt = printEt;
        mContext = context;

        // 加载表情显示布局
        View view = LayoutInflater.from(context).inflate(R.layout.chatdialogue_component_expression, null);

        // 解析表情显示布局，初始化表情显示视图
        mSpotRl = (RelativeLayout) view.findViewById(R.id.rl_component_expression_spot);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_component_expression_show);
        // 调用加载显示Item方法
        initDate();

        // The layout is attached only after initDate has filled in the pages and dots.
        addView(view);
    }

    /**
     * 初始化My Pager视图
     */
    private void initDate() {

        List<View> views = new ArrayList<View>();
        // Ceiling division: 104 / 21 = 4 with remainder 20, so a fifth, partial page is added,
        // giving 5 pages.
        int pageNum = EXPRESSION_MAX_COUNT / EXPRESSION_PAGE_COUNT;
        if(0 != EXPRESSION_MAX_COUNT % EXPRESSION_PAGE_COUNT){
            pageNum++;
        }

        for (int i = 0; i < pageNum; i++) {
            views.add(getViewPagerItem(i,EXPRESSION_COLUMS_COUNT,EXPRESSION_PAGE_COUNT));
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Side margin of each dot is a tenth of the width share per page; a 1080 px wide screen
        // with 5 pages gives 1080 / 50 = 21 px.
        int len = dm.widthPixels / (views.size() * 10);

        // Inserted emoji width grows with density squared: at density 3.0 it is 22 * 3 * 3 = 198
        // px.
        mHeight = 22 * dm.density * dm.density;

        for (int i = 0; i < views.size(); i++) {

            ImageView imageView = new ImageView(mContext);

            // The first dot starts as the selected drawable, matching the pager's initial page 0
            // and the listener's starting curindex of 0.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.chatdialogue_d2);
            }
            else {
                imageView.setBackgroundResource(R.drawable.chatdialogue_d1);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            layoutParams.leftMargin = len;
            layoutParams.rightMargin = len;

            // 设置Rule
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
            // Each dot after the first is placed to the right of the previous dot, whose id is i
            // because ids are assigned as i + 1.
            if(0 != i) {
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, i);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, i);
            }
            imageView.setId(i + 1);

            // Dots are added in page order, so child index equals page index; onPageSelected
            // relies on this through getChildAt.
            mSpotRl.addView(imageView, layoutParams);
        }

        // 为 View Pager 设置Adapter
        mViewPager.setAdapter(new ExpressionPagerAdapter(views));
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

//===========================================Pager适配器===========================================

    /**
     * @Name            : 表情键盘视图Pager适配器
     * @Explain         : 负责实现表情键盘视图Pager适配器。
     */
    private class ExpressionPagerAdapter extends PagerAdapter {

        /**
         * All page views are built up front and kept here; the pager only attaches and detaches
         * them and never recreates them.
         */
        List<View> views;

        public ExpressionPagerAdapter(List<View> views)
        {
            this.views = views;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Counterpart of instantiateItem: detaches the stored view for this position without
         * discarding it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }
    }

//===========================================监听事件===========================================

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // 前页标号
        int curindex = 0;

        // Restores the dot of the page remembered in curindex and highlights the new one. curindex
        // must follow every selection, or an old dot would stay highlighted.
        @Override
        public void onPageSelected(int index) {

            // 前页恢复图片
            mSpotRl.getChildAt(curindex).setBackgroundResource(R.drawable.chatdialogue_d1);

            mSpotRl.getChildAt(index).setBackgroundResource(R.drawable.chatdialogue_d2);
            curindex = index;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

//===========================================表情解析视图===========================================

    /**
     * 取得所有的表情Id
     *
     * @return
     */
    private int[] getExpressRcIds()
    {
        // Entries whose drawable field cannot be found stay 0.
        int[] imageIds = new int[EXPRESSION_MAX_COUNT];
        for (int i = 0; i < EXPRESSION_MAX_COUNT; i++)
        {
            try
            {
                String filedName;
                // Below 100 the name is "f" plus the index; from 100 on a "1" is appended, so
                // index 100 looks up "f1001".
                if(i < 100){
                    filedName = "f"+i;
                }
                else{
                    filedName = "f"+i+"1";
                }
                Field field = null;
                try
                {
                    // A failed lookup is swallowed, so a missing drawable only leaves a zero entry
                    // and the loop goes on.
                    field = R.drawable.class.getDeclaredField(filedName);
                }
                catch (Exception e) {
                }
                if (field != null)
                {
                    // The field is static, so get takes null; its int value is read through its
                    // string form.
                    int resourceId = Integer.parseInt(field.get(null).toString());
                    imageIds[i] = resourceId;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return imageIds;
    }

    /**
     * @Name            : 获取表情分页视图Pager的单项Item视图
     * @param index     : Pager索引(参数表示ViewPager的页数索引，例如：1页、2页)
     * @param colums    : 表情解析的列数
     * @param pageItemCount: 用于表示每页表情数量
     * @return
     */
    private View getViewPagerItem(int index, int colums,int pageItemCount)
    {
        // Each page runs the full reflective scan again and gets its own array of all 104 ids. The
        // adapter and the click handler both index it with page-offset positions.
        final int[] experssionIds = getExpressRcIds();
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View view_expression = inflater.inflate(R.layout.chatdialogue_express_gv, null);
        GridView gridView = (GridView) view_expression.findViewById(R.id.gv_express);
        gridView.setNumColumns(colums);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(10);
        gridView.setVerticalSpacing(50);

        final int finalIndex = index;
        final int finalPageItemCount = pageItemCount;
        ExpressionAdapter adapter = new ExpressionAdapter(index,pageItemCount,experssionIds,inflater);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                    // 计数当前选择表情索引位置
                    int curIndex = position + finalIndex * finalPageItemCount;
                    // The global emoji index is the position within the page plus the page offset.
                    // Position 3 on page 2 gives 3 + 2 * 21 = 45, so the token becomes "[/45]".
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), experssionIds[curIndex]);
                    String string = "[/" + curIndex + "]";

                    //原始长度
                    float width = (float)bitmap.getWidth();

                    //缩放倍率
                    float resize = mHeight / width;

                    // 缩放图片动作
                    Matrix mMatrix = new Matrix();
                    // Uniform scale that makes the width equal mHeight while the height keeps the
                    // aspect ratio; a 66 px wide bitmap with mHeight 198 is scaled by 3.
                    mMatrix.postScale(resize, resize);

                    // Applies the matrix with filtering to produce the resized bitmap that the
                    // span draws.
                    Bitmap mBitmap = Bitmap.createBitmap(bitmap,0, 0, bitmap.getWidth(), bitmap.getHeight(), mMatrix, true);

                    ImageSpan imageSpan = new ImageSpan(mBitmap);
                    // The span covers the whole token, so the field draws the picture in its
                    // place.
                    SpannableString spannableString = new SpannableString(string);

                    // 将表情转换为字符串标识形式
                    spannableString.setSpan(imageSpan, 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    // 填充选中表情标识字符串到编辑框
                    mPrintEt.append(spannableString);
            }
        });
        return view_expression;
    }

//===========================================表情解析适配器===========================================

    /**
     * @Name            : 表情解析适配器
     * @Explain         : 负责实现表情解析适配器。
     */
    private class ExpressionAdapter extends BaseAdapter
    {
        LayoutInflater inflater;
        /**
         * Page index; multiplied by pageItemCount it gives the offset of this page's first emoji
         * in expressionIds.
         */
        int index;
        int[] expressionIds;
        int pageItemCount;

        /**
         * 构造方法
         * @param index : 索引值(分页的页数索引)
         * @param pageItemCount : 用于表示每个分页Item的数量
         * @param expressionIds : 表情ID数组
         * @param inflater : Layout解析器
         */
        public ExpressionAdapter(int index,int pageItemCount, int[] expressionIds, LayoutInflater inflater)
        {
            this.index = index;
            this.pageItemCount = pageItemCount;
            this.expressionIds = expressionIds;
            this.inflater = inflater;
        }

        /**
         * Counts cells from this page's offset up to the 104 limit, capped at pageItemCount. Pages
         * 0 to 3 get 21; page 4 starts at 84 and gets 104 - 84 = 20.
         */
        @Override
        public int getCount()
        {
            //计数索引位置
            int k = pageItemCount * index;
            int j = 0;
            for(;k < 104;k++) {
                if(j ==pageItemCount)
                    return j;
                j++;

            }
            return j;
        }

        @Override
        public Object getItem(int position)
        {
            return expressionIds[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder = null;
            // A row is inflated only when no recycled view is offered, and its holder is stored as
            // the view's tag for later reuse.
            if (convertView == null)
            {

                convertView = inflater.inflate(R.layout.chatdialogue_express_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_expre_item);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            int curIndex = index * pageItemCount;
            // Position is local to the page, so the page offset is added before indexing the
            // shared id array.
            viewHolder.imageView.setBackgroundResource(expressionIds[position+curIndex]);
            return convertView;
        }

        private final class ViewHolder
        {
            ImageView imageView;
        }
    }
}

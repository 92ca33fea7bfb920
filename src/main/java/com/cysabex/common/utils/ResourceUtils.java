/*
 * Static helpers for reading packaged assets and raw resources, either as one string or as a list
 * of lines, for finding R ids by name through reflection, and for reading one attribute from an
 * XML file in assets. Read failures are printed and turned into a null result rather than thrown.
 * Reflection lookups fall back to a default drawable id when a name cannot be resolved. The class
 * cannot be instantiated.
 */
package com.cysabex.common.utils;

import android.content.Context;
import android.util.Log;

import com.cysabex.common.CysaBexApp;
import com.cysabex.standard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceUtils {

    /**
     * hide the default constructor,we only want to use it statically.
     *
     * Private utility class constructor
     */
    private ResourceUtils(){
        // Throwing here also stops creation by reflection, not just by a plain new.
        throw new AssertionError();
    }

    /**
     * Open a file by its name from assets
     *
     * @param context The context
     * @param strFileName The name of the file to open; can not be null
     *
     * @return file's content
     */
    public static String geFileFromAssets(Context context, String strFileName) {
        // A null context or empty name returns null, the same as a read failure, so callers cannot
        // tell the two apart.
        if ((context == null) || StringUtils.isEmpty(strFileName)) {
            return null;
        }
        StringBuilder sb = new StringBuilder("");
        try {
            InputStream in = context.getResources().getAssets().open(strFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings and nothing is added back, so a file holding "a"
                // and "b" on two lines yields "ab".
                sb.append(line);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // An error part-way through discards what was read and returns null instead of partial
            // text.
            return null;
        }

        return sb.toString();
    }

    /**
     * Open a file by its id from raw
     *
     * @param context The context
     * @param resId The resource id of the file to open
     *
     * @return file's content
     */
    public static String geFileFromRaw(Context context, int resId) {
        if (context == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            InputStream in = context.getResources().openRawResource(resId);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                // Joins lines with no separator, like geFileFromAssets.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }


    /**
     * Open a file by its name from assets
     *
     * @param context The context
     * @param strFileName The name of the file to open; can not be null
     *
     * @return file's content
     */
    public static List<String> geFileToListFromAssets(Context context, String strFileName) {
        if ((context == null) || StringUtils.isEmpty(strFileName)) {
            return null;
        }
        // One element per line; an empty file gives an empty list, while a failure gives null.
        List<String> listString = new ArrayList<String>();
        try {
            InputStream in = context.getResources().getAssets().open(strFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                listString.add(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return listString;
    }

    /**
     * Open a file by its id from raw
     *
     * @param context The context
     * @param resId The resource id of the file to open
     *
     * @return file's content
     */
    public static List<String>  geFileToListFromRaw(Context context, int resId) {
        if (context == null) {
            return null;
        }
        List<String> listString = new ArrayList<String>();
        try {
            InputStream in = context.getResources().openRawResource(resId);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = br.readLine()) != null) {
                listString.add(line);
            }
            // The reader is closed only on the normal path; an exception goes straight to the
            // catch.
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return listString;
    }

    /**
     * resouce
     * @param resouceName
     * @return
     */
    public static int getDrawableResourceByName(String resouceName){
        int r_id = 0;
        try {
            // Loads the nested R$drawable class of the app's package and reads the named public
            // static field; since the field is static, the argument given to getInt is ignored.
            Field field = Class.forName(CysaBexApp.getPackgename()+".R$drawable").getField(resouceName);
            r_id = field.getInt(field.getName());

        } catch (Exception e) {
            // Any failure, such as an unknown name or missing class, returns
            // R.drawable.default_head and logs an error.
            r_id = R.drawable.default_head;
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        return r_id;
    }
    /**
     * resouce
     * @param resouceName
     * @return
     */
    public static int getLayoutResourceByName(String resouceName){
        int r_id = 0;
        try {
            // Same lookup against R$layout; on failure it returns the same R.drawable.default_head
            // id.
            Field field = Class.forName(CysaBexApp.getPackgename()+".R$layout").getField(resouceName);
            r_id = field.getInt(field.getName());

        } catch (Exception e) {
            r_id = R.drawable.default_head;
            Log.e("ERROR", "PICTURE NOT　FOUND！");
        }
        return r_id;
    }

    /**
     * 读取assets下哪个xml文件下的appId
     * 用来分享用
     * @param context 应用上下文
     * @param resourceFileName  文件名称
     * @param rootTag XML标签
     * @param attribute  属性key
     * @return
     */
    public static String getShareAppId(Context context,String resourceFileName,String rootTag,String attribute){
        // Walks the XML events and returns the attribute of the first start tag whose name equals
        // rootTag, ignoring case, and that carries the attribute. Matching tags without it are
        // skipped. Returns null when nothing matches or on a parse or read error.
        try {
            InputStream in =  context.getAssets().open(resourceFileName);
            XmlPullParserFactory factory;
            try {
                factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(in, "UTF-8");
                // 返回当前事件类型的常量
                int eventType = xpp.getEventType();
                // 当文档还没有结束的时候执行循环体内的代码
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            String tagName = xpp.getName();
                            if (tagName.equalsIgnoreCase(rootTag)) {
                                String appIdVal = xpp.getAttributeValue(null, attribute);
                                if(appIdVal!=null){
                                    // Returning here leaves the loop before the stream is closed
                                    // below.
                                    return appIdVal;
                                }
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            break;
                        }
                        default:
                            break;
                    }
                    // 获取当前事件类型的下一个事件对应的常量
                    eventType = xpp.next();


                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            in.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }

}

/*
 * Gives screen sizes in pixels through the application context, which is taken from MyApplication
 * when the class loads. It also looks up the status-bar height and whether a navigation bar is
 * shown, using reflection on internal Android classes. Each reflective lookup catches any
 * exception, prints it and falls back to a default: 0 for the height, or the resource-based answer
 * for the navigation bar.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.WindowManager;

import com.calvivio.cainiaodaikuan.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ScreenUtils {

    /**
     * Read once at class load, so MyApplication.getInstance() must already return the application
     * before any method here is first used.
     */
    private static Context appContext= MyApplication.getInstance().getApplicationContext();

    @SuppressLint("WrongConstant")
    public static int getScreenHeight() {

        return ((WindowManager) appContext.
                getSystemService(appContext.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

    @SuppressLint("WrongConstant")
    public static int getScreenWidth() {

        return ((WindowManager) appContext.
                getSystemService(appContext.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    }

    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        try{
            Class<?> c  = Class.forName("com.android.internal.R$dimen");
            Object obj  = c.newInstance();
            Field  field = c.getField("status_bar_height");
            // The static field holds the resource id of the internal dimension.
            // getDimensionPixelSize then turns that id into a pixel size for this device.
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return  result;
    }


    public static boolean hasNavigationBar(Context activity)
    {
        boolean hasNaviBar=false;
        Resources rs=activity.getResources();
        // A missing resource gives id 0, which leaves the default of false.
        int id= rs.getIdentifier( "config_showNavigationBar","bool","android");
        if (id>0){
            hasNaviBar=rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass=Class.forName("android.os.SystemProperties");
            Method m=systemPropertiesClass.getMethod("get",String.class);
            // A property value of "1" forces the answer to no bar and "0" forces it to a bar. Any
            // other value keeps the answer read from the resource.
            String navBarOverride=(String)m.invoke(systemPropertiesClass,"qemu.hw.mainkeys" );
         /*
        判断是否隐藏了底部的虚拟导航
         */
       if("1".equals(navBarOverride)){
            hasNaviBar=false;
        }else if("0".equals(navBarOverride)){
            hasNaviBar=true;
        } }catch (Exception e){
            e.printStackTrace();
        }

            return hasNaviBar;
    }
    public static int dp2px(double dpValue) {//将dp值转换为px值

        final float scale = appContext.getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28, which casts to 28 px.
        return (int) (dpValue * scale + 0.5f);

    }

}

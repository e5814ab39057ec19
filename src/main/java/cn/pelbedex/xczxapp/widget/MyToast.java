/*
 * Shows app messages through one Toast held in a static field and shared by all callers.
 */
package cn.pelbedex.xczxapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelbedex.xczxapp.R;

public class MyToast
{

    private static Toast mToast;

    /**复用同一个Toast实例，以自定义布局显示消息**/
    @SuppressLint("InflateParams")
    public static void show(Context mContext,String str)
    {
        // A null context or a null or empty string shows nothing.
        if(mContext!=null&&!TextUtils.isEmpty(str))
        {
            //Toast距离底部1/8的距离
            DisplayMetrics dm =mContext.getResources().getDisplayMetrics();
            int screenHeight =dm.heightPixels;
            View v = LayoutInflater.from(mContext).inflate(R.layout.my_toast, null);
            TextView tv = (TextView) v.findViewById(R.id.toast);
            tv.setText(str);
            // Only the first call creates the Toast via makeText; later calls reuse it and reset
            // duration, gravity and view, so a new message replaces the one on screen.
            if(mToast==null)
            {
                mToast = Toast.makeText(mContext,str,Toast.LENGTH_LONG);
            }else{
                mToast.setDuration(Toast.LENGTH_LONG);
            }
            // The offset is an eighth of the display's pixel height, so 1920 gives 240.
            mToast.setGravity(Gravity.BOTTOM,0,screenHeight/8);
            mToast.setView(v);
            mToast.show();
        }
    }
}

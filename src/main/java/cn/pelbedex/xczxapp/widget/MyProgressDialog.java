/*
 * Shows a non-cancelable horizontal progress dialog whose number label gives elapsed and total
 * time as text instead of raw counts. Both constructors build the total string from maxProgress
 * once. setMyProgress then moves the bar and rebuilds the label from the new position.
 * disMyProgress dismisses the dialog only while it is showing.
 */
package cn.pelbedex.xczxapp.widget;

import android.app.ProgressDialog;
import android.content.Context;

import cn.pelbedex.xczxapp.utils.TimeUtil;

public class MyProgressDialog extends ProgressDialog
{
    private String allDuration;

    public MyProgressDialog(Context context,int maxProgress)
    {
        super(context);
        allDuration= TimeUtil.generateTime(maxProgress);
        setMessage("视频文件压缩中，请稍候...");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(maxProgress);
        setProgress(0);
        String curStr;
        // More than 3600 units selects a placeholder that includes hours: maxProgress 4000 starts
        // at 00:00:00, while 3600 or less starts at 00:00.
        if (maxProgress>3600)
        {
            curStr="00:00:00";
        }else{
            curStr="00:00";
        }
        setProgressNumberFormat(curStr+"/"+allDuration);

    }

    public MyProgressDialog(Context context,int maxProgress,String message)
    {
        super(context);
        allDuration= TimeUtil.generateTime(maxProgress);
        setMessage(message);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setProgressStyle(STYLE_HORIZONTAL);
        setMax(maxProgress);
        setProgress(0);
        String curStr;
        if (maxProgress>3600)
        {
            curStr="00:00:00";
        }else{
            curStr="00:00";
        }
        setProgressNumberFormat(curStr+"/"+allDuration);
    }

    public void setMyProgress(int pos)
    {
        setProgress(pos);
        String curDuration=TimeUtil.generateTime(pos);
        String allStr=curDuration+"/"+allDuration;
        setProgressNumberFormat(allStr);
    }

    public void disMyProgress(){
        if (this.isShowing())
        {
            this.dismiss();
        }
    }
}

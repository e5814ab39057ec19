/*
 * A LinearLayout that inflates a progress bar and a button for audio recording and holds a
 * MediaRecorder, an output file and a status listener. All three constructors funnel into
 * initView, which inflates the layout into this view and routes the button's clicks to onClick.
 */
package cn.pelbedex.xczxapp.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.listener.OnAudioStatusUpdateListener;
import cn.pelbedex.xczxapp.utils.Utils;

import java.io.File;

/**
 * 自定义录音控件
 */

public class AudioRecoderView extends LinearLayout implements View.OnClickListener {

    public static final int MAX_LENGTH = 60 * 10;

    private Context mContext;
    private ProgressBar progressBar;
    private Button btn;

    private MediaRecorder mMediaRecorder; //录音
    /**
     * Stays null until createRecordDir finds a storage path.
     */
    private File filePath = null;
    private OnAudioStatusUpdateListener audioStatusUpdateListener;

    public AudioRecoderView(Context context) {
        this(context, null);
    }

    public AudioRecoderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecoderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflated with this view as root, so the children are attached here and the findViewById
        // calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_audio_recoder, this);

        progressBar = (ProgressBar) findViewById(R.id.view_audio_recoder_progress);
        btn = (Button) findViewById(R.id.view_audio_recoder_btn);
        btn.setOnClickListener(this);
    }

    /**创建目录与文件*/
    private void createRecordDir() {
        // A null path leaves filePath unchanged.
        String se = Utils.getSDPath();

        if (se != null) {
            File sampleDir = new File(se + "/XCZX" );
            if(!sampleDir.exists()){
                // mkdir creates only the XCZX folder itself, so the base path must already exist.
                sampleDir.mkdir();
            }
            // The file name is the text from Utils.getCurData plus an .mp3 suffix; two calls that
            // get the same text produce the same file.
            filePath = new File(sampleDir + "/" + Utils.getCurData() + ".mp3");

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_audio_recoder_btn:
                break;
        }
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        // Stored only; a later call replaces the previous listener.
        audioStatusUpdateListener = listener;
    }

}

package cn.pelbedex.xczxapp.view;

import android.view.LayoutInflater;
import android.view.View;

import cn.pelbedex.xczxapp.R;
import cn.pelbedex.xczxapp.guideview.Component;

/**
 * Guide shown under the first note row: rows slide left to reveal their edit and delete buttons.
 */
public class NoteListComponent implements Component {
    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.guide_note_list, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}

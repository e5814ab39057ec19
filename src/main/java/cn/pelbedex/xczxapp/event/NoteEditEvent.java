package cn.pelbedex.xczxapp.event;

/**
 * Text typed in EditTextActivity for the note item at position; add means a new text item is
 * inserted there instead of the existing one being replaced.
 */
public class NoteEditEvent {
    private final int position;
    private final String content;
    private final boolean add;

    public NoteEditEvent(int position, String content, boolean add) {
        this.position = position;
        this.content = content;
        this.add = add;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }

    public boolean isAdd() {
        return add;
    }
}

package cn.pelbedex.xczxapp.event;

/**
 * Posted after a note was saved, so the note list reloads.
 */
public class NoteChangedEvent {
}

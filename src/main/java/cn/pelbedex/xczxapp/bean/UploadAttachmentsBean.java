package cn.pelbedex.xczxapp.bean;

/**
 * The circle server's answer to an attachment upload: code ("yes" on success), msg, the stored
 * file's id and the supply_id it belongs to.
 */
public class UploadAttachmentsBean extends BaseCode {

    private int id;
    private int supply_id;

    public int getId() {
        return id;
    }

    public int getSupply_id() {
        return supply_id;
    }
}
